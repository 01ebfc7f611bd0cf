package com.normenia.foxyperformancecore;

import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serial;
import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.core.BlockPos;

/**
 * Mutable list optimized for the common "large scratch list + repeated contains" workload.
 *
 * <p>Once the list reaches the threshold, lookups go through a hash index that is rebuilt after
 * modifications. Lists holding any element that is not exactly a BlockPos are never indexed, so
 * subclasses with custom equality keep the plain linear scan.</p>
 */
public final class IndexedBlockPosList extends ArrayList<BlockPos> {
    private static final int INDEX_THRESHOLD = 64;

    private transient ObjectOpenHashSet<BlockPos> index;
    private transient int indexedModCount = -1;
    private transient boolean escapedSubList;
    private transient boolean unindexable;

    public IndexedBlockPosList(int capacity) {
        super(capacity);
    }

    @Serial
    private void readObject(ObjectInputStream input) throws IOException, ClassNotFoundException {
        input.defaultReadObject();
        index = null;
        // Storing one less than modCount forces a rebuild on the first indexed lookup after
        // deserialization.
        indexedModCount = modCount - 1;
        escapedSubList = false;
        unindexable = false;
    }

    @Override
    public boolean contains(Object value) {
        // Small lists, lists with a live sublist view, and lookups of any type other than BlockPos
        // or its mutable form use the linear scan, so the index never sees a value whose equality
        // it cannot represent.
        if (escapedSubList || size() < INDEX_THRESHOLD
                || value != null && value.getClass() != BlockPos.class
                && value.getClass() != BlockPos.MutableBlockPos.class) {
            return super.contains(value);
        }

        // The index is valid only while the recorded count equals modCount; any structural change
        // forces a rebuild on the next lookup above the threshold.
        if (indexedModCount != modCount) {
            index = null;
            unindexable = false;
            for (BlockPos position : this) {
                // Any element whose class is not exactly BlockPos, including a mutable position
                // that may change after insertion, marks the whole list unindexable until the next
                // modification.
                if (position == null || position.getClass() == BlockPos.class) {
                    continue;
                }
                unindexable = true;
                break;
            }

            if (!unindexable) {
                index = new ObjectOpenHashSet<>(this);
                StructureOptimizationMetrics.indexBuilt();
            }
            indexedModCount = modCount;
        }
        return unindexable ? super.contains(value) : index.contains(value);
    }

    @Override
    public BlockPos set(int at, BlockPos position) {
        BlockPos previous = super.set(at, position);
        // Direct replacement does not increment modCount and cannot safely patch a count-keyed index.
        indexedModCount = -1;
        index = null;
        return previous;
    }

    @Override
    public List<BlockPos> subList(int from, int to) {
        // A sublist is a live view that can replace elements without the index noticing,
        // so indexing stays disabled from here on.
        List<BlockPos> result = super.subList(from, to);
        escapedSubList = true;
        index = null;
        return result;
    }

    @Override
    public void replaceAll(UnaryOperator<BlockPos> operator) {
        // This is set before the operator runs, so even if the operator throws partway, the next
        // lookup rebuilds.
        indexedModCount = modCount - 1;
        index = null;
        super.replaceAll(operator);
    }

    @Override
    public Object clone() {
        IndexedBlockPosList copy = (IndexedBlockPosList) super.clone();
        // A clone shares nothing transient with the source, so it starts unindexed and without the
        // sublist flag.
        copy.index = null;
        copy.indexedModCount = -1;
        copy.escapedSubList = false;
        copy.unindexable = false;
        return copy;
    }
}
