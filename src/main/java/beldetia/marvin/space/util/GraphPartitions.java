package beldetia.marvin.space.util;

import java.util.Arrays;

/**
 * Find partitions of a graph.
 */
public class GraphPartitions {

    protected int[][] neighbors = null;
        
    // temporary fields
    private boolean[] firstPartition = null;
    private int firstPartitionSize = 0;
    
    private int firstNode;
    private int secondNode;
    

    public void setGraph(int[][] neighbors) {
        this.neighbors = neighbors;
    }



    /**
     * Partition the graph.
     * Returns false if secondNode can be reached from firstNode
     * other than through their direct edge.
     */
    public boolean partition(int firstNode, int secondNode) {
        // The visited flags are cleared on every call, so a single instance can be reused across
        // partitions.
        init();
        this.firstNode = firstNode;
        this.secondNode = secondNode;

        // Returns false when a path from firstNode reaches secondNode through some neighbor other
        // than the direct edge, i.e. the edge lies in a cycle.
        return dfs(firstNode, secondNode, 0);

    }



    /* Get the first partition, excluding the first node.
     * Call after the calling partition method.
     */
    public int[] getFirstPartition() {
        // The size is valid only after partition returned true; firstNode is counted in
        // firstPartitionSize but left out of the result.
        int[] lp = new int[firstPartitionSize - 1];
        int lpi = 0;


        for(int i = 0; i < neighbors.length; i++) {
            if(i != firstNode && firstPartition[i])
                lp[lpi++] = i;
        }
        return lp;
    }



    /* Get the second partition, excluding the second node.
     * Call after the calling partition method.
     */
    public int[] getSecondPartition() {
        // Nodes not reached from firstNode, minus secondNode itself, which is never marked.
        int[] rp = new int[neighbors.length - firstPartitionSize - 1];
        int lpi = 0;


        for(int i = 0; i < neighbors.length; i++) {
            if(i != secondNode && !firstPartition[i])
                rp[lpi++] = i;
        }
        return rp;
    }




    /**
     * Marks nodes reachable from node without passing through second; depth 0 means the direct
     * edge from the first node, which is allowed.
     */
    private boolean dfs(int node, int second, int depth) {

        // Already visited; this also ends cycles that don't contain second.
        if(firstPartition[node])
            return true;

        firstPartition[node] = true;
        firstPartitionSize++;

        int[] neighs = neighbors[node];

        for(int i = 0; i < neighs.length; i++) {
            if(neighs[i] == second) {
                if(depth != 0)
                    return false;
            } else if(!dfs(neighs[i], second, depth + 1)) {
                return false;
            }
        }
        return true;
    }




    private void init() {
        alloc();


        Arrays.fill(firstPartition, false);
        firstPartitionSize = 0;

    }




    /**
     * The array only grows, so entries past neighbors.length can be left over from a larger graph;
     * the loops read only up to neighbors.length.
     */
    private void alloc() {

        if(firstPartition == null || neighbors.length > firstPartition.length) {
            firstPartition = new boolean[neighbors.length];
        }
    }


    
}
