/*
 * Caps the size only in add(int, E): with limit 3, adding x at index 0 to [a, b, c] gives [x, a,
 * b]. add(E) and addAll are not capped.
 */
package com.syntax.games.memory_wizard;

import java.util.ArrayList;

/**
 * A list that keeps at most limit items: inserting past the limit drops the last ones.
 */
public class LimitedArrayList<E> extends ArrayList<E> {
    private final int limit;

    public LimitedArrayList(int limit) {
        this.limit = limit;
    }

    @Override
    public void add(int index, E element) {
        super.add(index, element);
        while (size() > limit) {
            remove(size() - 1);
        }
    }
}
