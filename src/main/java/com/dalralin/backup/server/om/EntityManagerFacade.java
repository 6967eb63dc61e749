/*
 * Static persistence helpers over Hibernate, with no state of their own beyond the session factory
 * they fetch on each call. Every lookup or query goes through read, which opens a session, runs a
 * callback and closes it. Every change goes through write, which also wraps the callback in a
 * transaction that commits or rolls back, and turns a runtime failure into a PersistenceException
 * that names a message key and the target. Queries are built with the JPA Criteria API from
 * QueryParameter lists, combined by AND or OR and optionally sorted. They return whole objects or
 * only their "id" values. Because the session is closed before any result is returned, every
 * returned object is detached.
 */
package com.dalralin.backup.server.om;

import com.dalralin.GlobalConstants;
import com.dalralin.HibernateWrapper;
import com.dalralin.backup.server.om.entity.Agent;
import com.dalralin.backup.server.om.query.QueryComparisonOperator;
import com.dalralin.backup.server.om.query.QueryLogicalOperator;
import com.dalralin.backup.server.om.query.QueryOrderByType;
import com.dalralin.backup.server.om.query.QueryParameter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import mazz.i18n.annotation.I18NMessage;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.query.Query;

/**
 * Static access to the persistent objects: each call runs in its own Hibernate session,
 * and each change in its own transaction.
 */
public class EntityManagerFacade {
    @I18NMessage("Could not save ''{0}''")
    public static final String COULD_NOT_SAVE = "Errors.Main.could-not-save";

    @I18NMessage("Could not remove ''{0}''")
    public static final String COULD_NOT_REMOVE = "Errors.Main.could-not-remove";

    /**
     * The callback that read and write run against a session they opened.
     */
    private interface Work<T> {
        T run(Session session);
    }

    private static Session openSession() {
        return HibernateWrapper.getInstance().getSessionFactory().openSession();
    }

    /**
     * No transaction is begun, so this only suits lookups; try-with-resources closes the session
     * even when the callback throws.
     */
    private static <T> T read(Work<T> work) {
        try (Session session = openSession()) {
            return work.run(session);
        }
    }

    private static <T> T write(Work<T> work, String messageKey, Object target) throws PersistenceException {
        Session session = openSession();
        // Kept null until beginTransaction succeeds, so a failure to begin skips the rollback.
        Transaction tx = null;
        try {
            tx = session.beginTransaction();
            T result = work.run(session);
            tx.commit();
            return result;
        } catch (RuntimeException e) {
            try {
                // Rolls back only a transaction still active, for example when the work or the
                // commit itself failed.
                if (tx != null && tx.isActive()) {
                    tx.rollback();
                }
            } catch (RuntimeException rollbackFailure) {
                // the connection is gone (an interrupt closes it): the failure is handed on all the same
                e.addSuppressed(rollbackFailure);
            }
            // String.valueOf turns a null target into "null", so the message always has a value.
            throw new PersistenceException(e, messageKey, String.valueOf(target));
        } finally {
            // Closes the session on every path, after the commit or the rollback.
            session.close();
        }
    }

    public static <T> T find(Class<T> clazz, Serializable id) {
        return findPOJO(clazz, id);
    }

    public static <T> T findPOJO(Class<T> clazz, Serializable id) {
        // A null id gives null without opening a session.
        if (id == null) {
            return null;
        }
        // Session.get gives null when no row has the id.
        return read(session -> session.get(clazz, id));
    }

    public static <T> T getReference(Class<T> clazz, Serializable id) {
        // This loads the object through findPOJO, so a missing id gives null rather than a proxy.
        return findPOJO(clazz, id);
    }

    public static void persist(Object object) throws PersistenceException {
        write(session -> {
            session.persist(object);
            return null;
        }, COULD_NOT_SAVE, object);
    }

    public static <T> T merge(T object) throws PersistenceException {
        return mergePOJO(object);
    }

    @SuppressWarnings("unchecked")
    public static <T> T mergePOJO(T object) throws PersistenceException {
        // Returns the copy that merge hands back, not the argument, and that copy is detached once
        // the session closes.
        return write(session -> (T) session.merge(object), COULD_NOT_SAVE, object);
    }

    public static void mergeAllPOJO(List<?> objects) throws PersistenceException {
        // All merges share one transaction, so one failure rolls back every one of them; the whole
        // list is the target named in the error.
        write(session -> {
            for (Object object : objects) {
                session.merge(object);
            }
            return null;
        }, COULD_NOT_SAVE, objects);
    }

    /** runs an HQL update in its own transaction, its named parameters given as name, value pairs; the number of rows changed */
    public static int executeUpdate(String hql, Object... namedParameters) throws PersistenceException {
        return write(session -> {
            Query<?> query = session.createQuery(hql);
            // Steps by two over name, value pairs, e.g. ("UPDATE T SET a = :a WHERE id = :id",
            // "a", 5, "id", 7) sets :a to 5, then :id to 7. An odd count leaves a last name
            // without a value, and the ArrayIndexOutOfBoundsException it raises is wrapped by
            // write.
            for (int i = 0; i < namedParameters.length; i += 2) {
                query.setParameter((String) namedParameters[i], namedParameters[i + 1]);
            }
            return query.executeUpdate();
        }, COULD_NOT_SAVE, hql);
    }

    public static void removePOJO(Object object) throws PersistenceException {
        write(session -> {
            // remove accepts only an object managed by this session, so the possibly detached
            // object is merged first and its managed copy removed.
            session.remove(session.merge(object));
            return null;
        }, COULD_NOT_REMOVE, object);
    }

    public static <T> List<T> findAll(Class<T> clazz) {
        // An empty parameter list adds no WHERE clause, so every row of the class is returned.
        return findPOJOByQueryParameters(clazz, QueryLogicalOperator.AND, Collections.<QueryParameter>emptyList());
    }

    public static <T> List<T> findPOJOByQueryParameter(Class<T> clazz, QueryParameter<?> parameter) {
        return findPOJOByQueryParameters(clazz, QueryLogicalOperator.AND, Collections.<QueryParameter>singletonList(parameter));
    }

    public static <T> List<T> findPOJOByQueryParameters(Class<T> clazz, QueryLogicalOperator operator, List<QueryParameter> parameters) {
        // No orderBy, so rows come in whatever order the database gives.
        return query(clazz, clazz, false, operator, parameters, null, null);
    }

    /** the objects that meet the conditions, sorted by the property at the orderBy path */
    public static <T> List<T> findPOJOByQueryParameters(Class<T> clazz, QueryLogicalOperator operator, List<QueryParameter> parameters,
            QueryOrderByType orderByType, String orderBy) {
        return query(clazz, clazz, false, operator, parameters, orderByType, orderBy);
    }

    public static <T> T getSingleResultForQueryParameter(Class<T> clazz, QueryParameter<?> parameter) {
        return getSinglePOJOResultForQueryParameters(clazz, QueryLogicalOperator.AND, Collections.<QueryParameter>singletonList(parameter));
    }

    /** the first object that meets the conditions, or null */
    public static <T> T getSinglePOJOResultForQueryParameters(Class<T> clazz, QueryLogicalOperator operator, List<QueryParameter> parameters) {
        // Loads every match and keeps the first; without sorting, which match is first is up to
        // the database.
        List<T> results = findPOJOByQueryParameters(clazz, operator, parameters);
        return results.isEmpty() ? null : results.get(0);
    }

    @SuppressWarnings("rawtypes")
    public static List getPrimaryKeysForPOJO(Class<?> clazz, QueryParameter<?> parameter) {
        return getPrimaryKeysForPOJO(clazz, QueryLogicalOperator.AND, Collections.<QueryParameter>singletonList(parameter));
    }

    @SuppressWarnings("rawtypes")
    public static List getPrimaryKeysForPOJO(Class<?> clazz, QueryLogicalOperator operator, List<QueryParameter> parameters) {
        return getPrimaryKeysForPOJO(clazz, operator, parameters, null, null);
    }

    @SuppressWarnings("rawtypes")
    public static List getPrimaryKeysForPOJO(Class<?> clazz, QueryLogicalOperator operator, List<QueryParameter> parameters,
            QueryOrderByType orderByType, String orderBy) {
        // Selects only the "id" property, so the result type is Object whatever the key class is.
        return query(clazz, Object.class, true, operator, parameters, orderByType, orderBy);
    }

    /** the agent that the server itself runs, or null */
    public static Agent getDefaultAgent() {
        return getSingleResultForQueryParameter(Agent.class,
                new QueryParameter<String>("name", "name", GlobalConstants.DEFAULT_AGENT_NAME, QueryComparisonOperator.EQUAL));
    }

    /**
     * Walks a dotted path one property at a time, e.g. "id.taskExecutionContext" becomes
     * root.get("id").get("taskExecutionContext").
     */
    private static Path<?> path(Root<?> root, String path) {
        Path<?> p = root;
        for (String part : path.split("\\.")) {
            p = p.get(part);
        }
        return p;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static <R> List<R> query(Class<?> clazz, Class<R> resultClass, boolean keys, QueryLogicalOperator operator,
            List<QueryParameter> parameters, QueryOrderByType orderByType, String orderBy) {
        return read(session -> {
            CriteriaBuilder cb = session.getCriteriaBuilder();
            CriteriaQuery<R> cq = cb.createQuery(resultClass);
            Root<?> root = cq.from(clazz);
            // Either the entity itself or its "id" property, chosen by keys.
            cq.select(keys ? (Path<R>) root.get("id") : (Root<R>) root);
            List<Predicate> predicates = new ArrayList<Predicate>();
            for (QueryParameter<?> parameter : parameters) {
                Path p = path(root, parameter.getPath());
                Object value = parameter.getValue();
                switch (parameter.getOperator()) {
                case IN:
                    // IN needs the value to be a Collection; any other value fails the cast.
                    predicates.add(p.in((Collection<?>) value));
                    break;
                case GREATER_THAN_OR_EQUAL:
                    // The range operators need a Comparable value.
                    predicates.add(cb.greaterThanOrEqualTo(p, (Comparable) value));
                    break;
                case LESS_THAN_OR_EQUAL:
                    predicates.add(cb.lessThanOrEqualTo(p, (Comparable) value));
                    break;
                default:
                    // Every other operator means equality; a null value becomes IS NULL, since an
                    // SQL comparison with NULL never matches.
                    predicates.add(value == null ? cb.isNull(p) : cb.equal(p, value));
                    break;
                }
            }
            if (!predicates.isEmpty()) {
                Predicate[] conditions = predicates.toArray(new Predicate[0]);
                // Only OR joins with OR; any other operator, null included, joins with AND.
                cq.where(operator == QueryLogicalOperator.OR ? cb.or(conditions) : cb.and(conditions));
            }
            if (orderBy != null) {
                // Any order type but DESCENDING, null included, sorts ascending.
                cq.orderBy(orderByType == QueryOrderByType.DESCENDING ? cb.desc(path(root, orderBy)) : cb.asc(path(root, orderBy)));
            }
            // The list is fully read here, while the session is still open.
            return session.createQuery(cq).getResultList();
        });
    }
}
