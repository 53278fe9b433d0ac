package app.graph;

/**
 * Graph for a simulated walk, handed to TouchImageView.setSimulationGraph; the view only keeps it.
 */
public class SimulationGraph {
}
