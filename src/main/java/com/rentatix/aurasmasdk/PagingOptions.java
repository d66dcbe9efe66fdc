package com.rentatix.aurasmasdk;

import com.rentatix.aurasmasdk.annotations.KeepFullSDK;
import com.rentatix.aurasmasdk.errors.RentatixErrorType;
import com.rentatix.aurasmasdk.errors.RentatixException;

/**
 * This class contains the options available on paged queries: whether deleted
 * and expired results are included, how many results are returned and the offset
 * from the start.
 */
@KeepFullSDK
public final class PagingOptions extends BasePagingOptions {
    private boolean includeDeleted;
    private boolean includeExpired;
    /**
     * Upper bound of 100, enforced by setLimit().
     */
    private int limit;
    private int offset;

    /**
     * This constructor creates a default paging option
     * @throws RentatixException
     */
    @KeepFullSDK
    public PagingOptions() throws RentatixException {
        // Defaults: deleted and expired excluded, 10 results, starting at offset 0.
        this(false, false, 10, 0);
    }
    
    /**
     * This constructor lets you create a paging option. In other words, it specifies what
     * the queries consider in the search and what results are returned. 
     * @param includeDeleted whether or not deleted results are included in this query.
     * @param includeExpired whether or not expired results are included in this query.
     * @param limit how many results are included in this query.
     * @param offset how far the query is offset from the start.
     * @throws RentatixException if the given limit is greater than 100.
     */
    @KeepFullSDK
    public PagingOptions(boolean includeDeleted, boolean includeExpired, int limit, int offset)
                    throws RentatixException {

        // Validated first, so a limit above 100 throws before any field is set.
        setLimit(limit);

        this.includeDeleted = includeDeleted;
        this.includeExpired = includeExpired;
        // Offset is stored as given; nothing here rejects a negative value.
        this.offset = offset;
    }

    /**
     * Gets a flag that indicates whether deleted results are included
     * in this query
     * @return
     */
    @KeepFullSDK
    public boolean isIncludeDeleted() {
        return includeDeleted;
    }

    /**
     * Gets a flag that indicates whether expired results are included.
     * @return
     */
    @KeepFullSDK
    public boolean isIncludeExpired() {
        return includeExpired;
    }

    /**
     * Gets the maximum number of entities to return.
     * @return
     */
    @KeepFullSDK
    public int getLimit() {
        return limit;
    }

    /**
     * Sets the maximum number of entities to return.
     * @throws RentatixException if the given limit is greater than 100.
     */
    @KeepFullSDK
    private void setLimit(int limit) throws RentatixException {
        // Only values above 100 are rejected; 100 itself is accepted, and zero or negative limits
        // are stored unchanged.
        if (limit > 100) {
            // The IllegalArgumentException is kept as the cause, with PAGING_LIMIT_TOO_HIGH as the
            // error type.
            throw new RentatixException(null, new IllegalArgumentException("limit too high -- must be 100 or less"), 
                            RentatixErrorType.PAGING_LIMIT_TOO_HIGH);
        }
        this.limit = limit;
    }

    /**
     * Gets the offset from the start of the list of results.
     * @return
     */
    @KeepFullSDK
    public int getOffset() {
        return offset;
    }

}
