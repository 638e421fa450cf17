package net.brilevo.createhorsepower.content.path;

/**
 * How the blocks along a path are evaluated.
 */
public enum PathEvaluationMode {
    WEIGHTED_AVERAGE,
    /**
     * The single worst block on the path decides the result.
     */
    WORST_BLOCK,
    LEGACY
}
