/*
 * Base for iterators whose remove always throws UnsupportedOperationException; subclasses supply
 * hasNext and next.
 */
package org.tornenex.rnai.poolq.impl.data;

import java.util.Iterator;

public abstract class ReadOnlyIterator<T> implements Iterator<T>
{
    @Override
    public final void remove()
    {
        throw new UnsupportedOperationException( "remove() is not supported by this iterator" );
    }
}
