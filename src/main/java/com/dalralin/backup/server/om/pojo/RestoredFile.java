/*
 * Records one path a run restored and whether that write succeeded. Its key is a generated number,
 * and with no equals override the objects compare by identity.
 */
package com.dalralin.backup.server.om.pojo;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.TableGenerator;

/**
 * A file that a restore task wrote, or failed to write.
 */
@Entity
public class RestoredFile implements IPOJO<Long, TaskExecutionContext, RestoredFile> {
    private static final long serialVersionUID = 1L;

    /**
     * The number comes from the HIBERNATE_SEQUENCES table row named RestoredFile and stays null
     * until the row is saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "RestoredFile")
    @TableGenerator(name = "RestoredFile", table = "HIBERNATE_SEQUENCES", pkColumnName = "sequence_name",
            valueColumnName = "sequence_next_hi_value", pkColumnValue = "RestoredFile")
    private Long id;
    @ManyToOne
    private TaskExecutionContext taskExecutionContext;
    /**
     * The column holds at most 4000 characters of path.
     */
    @Column(length = 4000)
    private String path;
    /**
     * Kept as a Boolean, so null is possible besides true and false.
     */
    private Boolean successful;

    protected RestoredFile() {
    }

    public RestoredFile(TaskExecutionContext taskExecutionContext, String path, Boolean successful) {
        this.taskExecutionContext = taskExecutionContext;
        this.path = path;
        this.successful = successful;
    }

    public Long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

}
