/*
 * Declares persist, which may throw SQLException, and the postConstruct and shouldPostConstruct
 * methods.
 */
package com.gt.gtint.free.persistence;

import java.sql.SQLException;

public interface Persistent {
    void persist() throws SQLException;
    void postConstruct();
    boolean shouldPostConstruct();
}
