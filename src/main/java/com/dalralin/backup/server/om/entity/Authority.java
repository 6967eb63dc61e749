/*
 * Persists one granted role string for a user as a many-to-one row. User.grantedAuthorities lists
 * these rows through this class's user field.
 */
package com.dalralin.backup.server.om.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.TableGenerator;

@Entity
public class Authority implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum AllowedAuthority {
        /**
         * getRoleName gives ROLE_ADMIN for ADMIN; the Authority constructor itself accepts any
         * string.
         */
        ADMIN("ROLE_ADMIN");

        private final String roleName;

        AllowedAuthority(String roleName) {
            this.roleName = roleName;
        }

        public String getRoleName() {
            return roleName;
        }
    }

    /**
     * Ids come from the HIBERNATE_SEQUENCES table, from the row whose sequence_name is Authority,
     * with the next value kept in sequence_next_hi_value.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "Authority")
    @TableGenerator(name = "Authority", table = "HIBERNATE_SEQUENCES", pkColumnName = "sequence_name",
            valueColumnName = "sequence_next_hi_value", pkColumnValue = "Authority")
    private Long id;
    @ManyToOne
    private User user;
    private String authority;

    protected Authority() {
    }

    public Authority(User user, String authority) {
        this.user = user;
        this.authority = authority;
    }

    public String getAuthority() {
        return authority;
    }
}
