// Stands in for Firebase Storage's ListResult: the objects found directly under a reference.
package com.google.firebase.storage;

import java.util.List;

/**
 * Unlike Firebase's, gives no prefixes and no page token.
 */
public final class ListResult {
    private final List<StorageReference> items;

    ListResult(List<StorageReference> items) {
        this.items = items;
    }

    public List<StorageReference> getItems() {
        return items;
    }
}
