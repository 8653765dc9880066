/*
 * Generic data-access contract for entity type M: insert, update, delete by id, clear, and queries
 * returning all rows or rows matching SQL-style clauses.
 */
package com.galnebex.db.dao;

import java.io.Serializable;
import java.util.List;

public interface DAO<M> {
    long insert(M obj);

    int update(M obj);

    int delete(Serializable id);

    List<M> findAll();
    void clearAll();

    List<M> findByCondition(String[] filedArray, String whereClause,
            String[] whereArgs, String groupBy, String having, String orderBy);

    List<M> findByCondition(String whereClause,
            String[] whereArgs, String orderBy);
}
