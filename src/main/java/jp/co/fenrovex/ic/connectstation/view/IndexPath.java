package jp.co.fenrovex.ic.connectstation.view;

/**
 * Position of a cell in a CollectionView: the section and the row within it. A row of -1 stands
 * for the section header.
 */
public final class IndexPath {
    public final int section;
    public final int row;

    public IndexPath(int section, int row) {
        this.section = section;
        this.row = row;
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof IndexPath)) {
            return false;
        }
        IndexPath path = (IndexPath) other;
        return path.section == this.section && path.row == this.row;
    }

    @Override
    public final int hashCode() {
        return this.section * 31 + this.row;
    }
}
