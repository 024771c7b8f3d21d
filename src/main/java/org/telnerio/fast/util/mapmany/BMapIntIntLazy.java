package org.telnerio.fast.util.mapmany;

/**
 * A BMapIntInt whose reverse index is built only when first asked for; used for o-property
 * values (object to value objects) and integer t-property values.
 */
public class BMapIntIntLazy extends BMapIntInt implements BMapInt {
    public BMapIntIntLazy() {
        super(true);
    }

    @Override
    public int getDirectSize(int key) {
        return getDirect(key).size();
    }

    @Override
    public String getDirectAsString(int key, int index) {
        return String.valueOf(getDirect(key).get(index));
    }
}
