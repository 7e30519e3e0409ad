// Stand-in for Realm's DescriptorOrdering (io.realm.internal.core): the sort for a result set.
// None is ever added, so results keep store order.
package io.realm.internal.core;

public final class DescriptorOrdering {

    // Handle of the sort descriptors: 0, there are none
    public final long a = 0;
}
