package app.graph;

/**
 * Navigation graph handed to TouchImageView.setGraph; the view only keeps it.
 */
public class NavigationGraph {
}
