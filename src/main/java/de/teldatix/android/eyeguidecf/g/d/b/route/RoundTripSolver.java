/*
 * Plans a closed tour that starts at a given node, passes through every given stand and returns,
 * as a list of path steps. solve first loads the shared graph of fixed stops and entries. It then
 * builds one node per stand, along with that stand's own extra nodes and edges. With at most
 * threshold stands it tries every visiting order and keeps the cheapest; with more, it always
 * moves on to the nearest unvisited stand. Both searches join legs from buildSegment, where 0
 * stands for the origin and k for the k-th stand, and a null result means cancelled or a failed
 * leg.
 */
package de.teldatix.android.eyeguidecf.g.d.b.route;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import de.teldatix.android.eyeguidecf.db.AppContext;
import de.teldatix.android.eyeguidecf.db.MapManager;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.favsync.RoundTripDialog.CalculationTask;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.data.model.base.ItemFactory;
import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;
import de.teldatix.android.eyeguidecf.core.data.model.firm.FirmQuery;
import de.teldatix.android.eyeguidecf.g.d.b.query.AllEdgesQuery;
import de.teldatix.android.eyeguidecf.g.d.b.query.MapElement;
import de.teldatix.android.eyeguidecf.g.d.b.query.MapNode;
import de.teldatix.android.eyeguidecf.g.d.b.query.PathEdge;
import de.teldatix.android.eyeguidecf.g.d.b.query.SelectableNodesQuery;
import de.teldatix.android.eyeguidecf.g.d.b.query.Stand;
import de.teldatix.android.eyeguidecf.g.d.b.query.StandRelationQuery;

import java.util.ArrayList;
import java.util.List;

public class RoundTripSolver implements ItemFactory
{
	/**
	 * Largest stand count solved exactly; 10 stands already give 10! = 3,628,800 orders to cost.
	 */
	public final int threshold = 10;

	private final List<Stand> points;
	private final MapNode origin;
	/**
	 * Graph nodes and edges shared by every leg, reloaded at the start of each solve call.
	 */
	private ArrayList<PathEdge> fixedEntries;
	private ArrayList<MapNode> fixedStops;
	/**
	 * entryGroups, stopGroups and stops run parallel to points: for stand k, index k - 1 holds its
	 * extra edges, its extra nodes and its node, as filled by DijkstraPathBuilder.createNode.
	 */
	private List<ArrayList<PathEdge>> entryGroups;
	private List<ArrayList<MapNode>> stopGroups;
	private List<MapNode> stops;

	/**
	 * Flat (n+1)×(n+1) cache of leg costs at index from*(n+1)+to, where 0.0 marks an entry not yet
	 * computed.
	 */
	private double[] costMatrix;
	/**
	 * State of one exact search: the best cost and order so far, the full orders visited against
	 * the n! + 1 total, and the last published percentage.
	 */
	private double bestCost;
	private int permutationCount;
	private int visitCount;
	private int[] bestOrder;
	private int progress;

	// ── Construction ────────────────────────────────────────────────────

	public RoundTripSolver(List<Stand> points, MapNode origin)
	{
		this.points = points;
		this.origin = origin;
	}

	public List<Stand> getPoints()
	{
		return points;
	}

	public MapNode getOrigin()
	{
		return origin;
	}

	/**
	 * Decides the search in solve: more than threshold stands go to the nearest-neighbour walk.
	 */
	public boolean exceedsLimit()
	{
		return points.size() > threshold;
	}

	// ── Route cost ──────────────────────────────────────────────────────

	/**
	 * Computes total tour cost for a given permutation of stand indices. Caches
	 * segment costs in the cost matrix. Returns -1 if any segment fails.
	 */
	protected double tourCost(int[] order)
	{
		// Walks n + 1 legs: origin to order[0], order[i-1] to order[i], then the last stand back
		// to 0; for n = 3 and order {2, 3, 1} the legs are 0→2, 2→3, 3→1 and 1→0.
		int nodeCount = points.size() + 1;
		int n = points.size();
		double cost = 0;
		for ( int i = 0; i < nodeCount; i++ )
		{
			int from;
			int toDest;
			if ( i == 0 )
				from = 0;
			else
				from = order[i - 1];
			if ( i < n )
				toDest = order[i];
			else
				toDest = 0;

			double segment = costMatrix[from * nodeCount + toDest];
			// A leg cached in the other direction is reused, so a leg's cost is treated as the
			// same both ways.
			if ( segment == 0.0 )
				segment = costMatrix[toDest * nodeCount + from];

			if ( segment == 0.0 )
			{
				ArrayList<PathStep> segmentSteps = buildSegment(i, from,
						toDest, n);
				if ( segmentSteps == null ) return -1;
				// The first step's cost is taken as the whole leg's cost, and only the from→to
				// entry is stored.
				segment = segmentSteps.get(0).cost;
				costMatrix[from * nodeCount + toDest] = segment;
			}

			cost += segment;
		}
		return cost;
	}

	// ── Public entry point ──────────────────────────────────────────────

	public ArrayList<PathStep> solve(Context context, CalculationTask listener)
	{
		// Progress reaches the listener as a text message first; later calls pass percentages or
		// found-route notes.
		listener.publish(context.getString(R.string.round_trip_preparing));

		// Raw casts turn the generic Item lists into the concrete node and edge lists that
		// buildSegment combines.
		fixedStops = (ArrayList<MapNode>) (ArrayList) new SelectableNodesQuery()
				.query(ContentKind.LIST);
		fixedEntries = (ArrayList<PathEdge>) (ArrayList) new AllEdgesQuery()
				.query(ContentKind.LIST);

		stops = new ArrayList<>();
		stopGroups = new ArrayList<>();
		entryGroups = new ArrayList<>();
		// createNode fills the two fresh lists with the extra nodes and edges that belong to this
		// stand; cancelling here returns before any search starts.
		for ( Stand s : points )
		{
			ArrayList<MapNode> specials = new ArrayList<>();
			ArrayList<PathEdge> roped = new ArrayList<>();
			MapNode node = DijkstraPathBuilder.createNode(s, specials, roped);
			stops.add(node);
			stopGroups.add(specials);
			entryGroups.add(roped);
			if ( listener.isCancelled() ) return null;
		}

		ArrayList<PathStep> result;
		if ( exceedsLimit() )
			result = solveApproximate(context, listener);
		else
			result = solveExact(context, listener);

		if ( result != null )
		{
			// Headings and labels are set only on a complete route, after all legs are joined.
			DijkstraPathBuilder.updateHeadings(result);

			appendEntryTitles(result);
		}

		return result;
	}

	// ── Step label helpers ──────────────────────────────────────────────

	private void appendEntryTitles(ArrayList<PathStep> route)
	{
		// Each listed firm whose flags pass the test below labels every route step whose node
		// element id matches one of the firm's stands; several firms on one step are joined, so
		// "A" becomes "A, B".
		for ( Firm firm : (ArrayList<Firm>) (ArrayList) new FirmQuery().query(ContentKind.LIST) )
		{
			// only firms with flag bit 4 set label route steps
			int flags = AppContext.getDatabase().getFirmFlags(firm).intValue();
			if ( (flags & 4) == 0 ) continue;

			StandRelationQuery standQuery = new StandRelationQuery(
					firm.getId(), Firm.class);
			for ( Item item : standQuery.query(ContentKind.LIST) )
			{
				MapElement elem = (MapElement) item;
				for ( int i = 0; i < route.size(); i++ )
				{
					PathStep step = route.get(i);
					if ( step == null ) continue;
					MapNode n = step.getNode();
					// Steps without a node or element id can't be matched and keep their label.
					if ( n == null || n.getElementId() == null ) continue;
					if ( !n.getElementId().equals(elem.getId()) ) continue;

					String current = step.getLabel();
					String newLabel;
					if ( TextUtils.isEmpty(current) )
						newLabel = firm.getTitle();
					else
						newLabel = current + ", " + firm.getTitle();
					step.setLabel(newLabel);
				}
			}
		}
	}

	// ── Exact solution (brute force) ────────────────────────────────────

	protected ArrayList<PathStep> solveExact(Context context,
			CalculationTask listener)
	{
		// Resets the search so that any order found costs less than the starting best.
		bestCost = Double.MAX_VALUE;
		visitCount = 0;

		// Progress total: n! + 1
		permutationCount = 1;
		// For 4 stands this gives 4·3·2·1 + 1 = 25, so search progress stays below 100 until the
		// final publish.
		for ( int i = 0; i < points.size(); i++ )
			permutationCount *= (points.size() - i);
		permutationCount++;

		// Initialize cost cache
		int nodeCount = points.size() + 1;
		// A fresh cache for each run, with every entry set to the 0.0 marker for "not computed".
		costMatrix = new double[nodeCount * nodeCount];
		for ( int i = 0; i < nodeCount; i++ )
			for ( int j = 0; j < nodeCount; j++ )
				costMatrix[i * nodeCount + j] = 0.0;

		searchAll(context, listener, points.size());
		// bestOrder is null when a leg failed during the search, which also raised the cancel
		// request.
		if ( listener.isCancelled() || bestOrder == null ) return null;

		// The best order is rebuilt leg by leg, since tourCost kept only costs, not the paths.
		ArrayList<PathStep> route = assembleRoute(bestOrder);
		listener.publish(Integer.valueOf(100));
		return route;
	}

	// ── Segment building & route assembly ───────────────────────────────

	private ArrayList<PathStep> buildSegment(int index, int fromNode, int toNode, int n)
	{
		// index 0 starts the leg at the origin and index n ends it there; otherwise fromNode and
		// toNode are 1-based stand numbers, so stand k's data sits at k - 1.
		MapNode segStart;
		ArrayList<MapNode> prevSpecials;
		ArrayList<PathEdge> prevRoped;

		if ( index == 0 )
		{
			segStart = origin;
			prevSpecials = null;
			prevRoped = null;
		}
		else
		{
			segStart = stops.get(fromNode - 1);
			prevSpecials = stopGroups.get(fromNode - 1);
			prevRoped = entryGroups.get(fromNode - 1);
		}

		MapNode segEnd;
		ArrayList<MapNode> nextSpecials;
		ArrayList<PathEdge> nextRoped;

		if ( index == n )
		{
			segEnd = origin;
			nextSpecials = null;
			nextRoped = null;
		}
		else
		{
			segEnd = stops.get(toNode - 1);
			nextSpecials = stopGroups.get(toNode - 1);
			nextRoped = entryGroups.get(toNode - 1);
		}

		// Capacity hint only: start, its extras, the shared stops, the end's extras and the end.
		int nodeCount = 1 + fixedStops.size()
				+ (prevSpecials != null ? prevSpecials.size() : 0)
				+ (nextSpecials != null ? nextSpecials.size() : 0) + 1;
		ArrayList<MapNode> nodes = new ArrayList<>(nodeCount);
		// Nodes go in the order start, start's extra nodes, shared stops, end's extra nodes, end.
		nodes.add(segStart);
		if ( prevSpecials != null ) nodes.addAll(prevSpecials);

		// If either end has category 96, leave out fixed stops that are one of the ends
		if ( segStart.getCategory() == 96
				|| segEnd.getCategory() == 96 )
		{
			for ( MapNode fs : fixedStops )
			{
				if ( !fs.getId().equals(segStart.getId())
						&& !fs.getId().equals(segEnd.getId()) )
					nodes.add(fs);
			}
		}
		else
			nodes.addAll(fixedStops);

		if ( nextSpecials != null ) nodes.addAll(nextSpecials);
		nodes.add(segEnd);

		int edgeCount = fixedEntries.size()
				+ (prevRoped != null ? prevRoped.size() : 0)
				+ (nextRoped != null ? nextRoped.size() : 0);
		ArrayList<PathEdge> edges = new ArrayList<>(edgeCount);
		// A leg sees the shared entries plus only the extra edges of its own two ends; other
		// stands' extra edges are absent.
		if ( prevRoped != null ) edges.addAll(prevRoped);
		edges.addAll(fixedEntries);
		if ( nextRoped != null ) edges.addAll(nextRoped);

		// Callers treat a null path as a failed leg.
		return (ArrayList<PathStep>) (ArrayList) DijkstraPathBuilder.computePath(ContentKind.LIST, nodes, edges);
	}

	protected ArrayList<PathStep> assembleRoute(int[] order)
	{
		// Follows the same leg sequence as tourCost; the first leg's list becomes the route and
		// later legs are appended to it by MapManager.appendRoute.
		int nodeCount = points.size() + 1;
		int n = points.size();
		ArrayList<PathStep> route = null;
		for ( int i = 0; i < nodeCount; i++ )
		{
			int from, to;
			if ( i == 0 )
				from = 0;
			else
				from = order[i - 1];
			if ( i < n )
				to = order[i];
			else
				to = 0;

			ArrayList<PathStep> segment = buildSegment(i, from, to, n);
			// One failed leg drops the whole route.
			if ( segment == null ) return null;

			if ( route == null )
				route = segment;
			else
				MapManager.appendRoute(route, segment);
		}
		return route;
	}

	// ── Search ──────────────────────────────────────────────────────────

	protected void searchPermutations(Context context, CalculationTask listener,
			int index, int first, int n, boolean[] used, int[] current)
	{
		// Positions hold 1-based stand numbers while first is 0-based, so first = 2 stores stand
		// 3.
		current[index] = first + 1;
		if ( index == n - 1 )
		{
			visitCount++;
			double cost = tourCost(current);
			// A failed leg ends the whole search: the cancel request stops every loop, and
			// clearing bestOrder makes solveExact return null.
			if ( cost < 0 )
			{
				listener.setCancelRequested(true);
				bestOrder = null;
				return;
			}
			if ( cost < bestCost )
			{
				bestCost = cost;
				// Cloned because current is overwritten by the orders that follow.
				bestOrder = current.clone();
				int meters = MapManager.roundDistance(cost);
				Resources res = context.getResources();
				// Example: 6 of 25 orders visited gives 6*100/25 = 24 percent.
				progress = visitCount * 100 / permutationCount;
				listener.publish(Boolean.valueOf(true),
						res.getString(R.string.round_trip_found) + " "
								+ res.getQuantityString(R.plurals.meter,
										meters, Integer.valueOf(meters)),
						Integer.valueOf(progress));
			}
			else
			{
				// Orders that are not a new best publish only when the integer percent changes,
				// which keeps listener calls to about 100.
				int newProgress = visitCount * 100 / permutationCount;
				if ( newProgress != progress )
				{
					progress = newProgress;
					listener.publish(Integer.valueOf(progress));
				}
			}
		}
		else
		{
			// Marks the stand just placed so deeper positions skip it, and clears it again
			// afterwards for the next branch.
			used[first] = true;
			for ( int i = 0; i < n && !listener.isCancelled()
					&& !listener.isCancelRequested(); i++ )
			{
				if ( !used[i] )
					searchPermutations(context, listener, index + 1, i, n, used,
							current);
			}
			used[first] = false;
		}
	}

	protected void searchAll(Context context, CalculationTask listener, int n)
	{
		// Starts one branch for each first stand; together the branches enumerate all n! orders
		// unless the search is cancelled.
		boolean[] used = new boolean[n];
		int[] current = new int[n];
		for ( int i = 0; i < n; i++ )
			used[i] = false;
		for ( int i = 0; i < n && !listener.isCancelled()
				&& !listener.isCancelRequested(); i++ )
			searchPermutations(context, listener, 0, i, n, used, current);
	}

	// ── Approximate solution (nearest neighbor) ─────────────────────────

	protected ArrayList<PathStep> solveApproximate(Context context,
			CalculationTask listener)
	{
		int nodeCount = points.size() + 1;
		int n = points.size();
		boolean[] used = new boolean[n];
		for ( int i = 0; i < n; i++ )
			used[i] = false;

		// Progress total: 1 + 2 + ... + n, plus 1 for the return step
		int totalSteps = 1;
		// For 12 stands this is 1 + 78 = 79: one step per candidate leg costed, plus the return
		// leg.
		for ( int i = 0; i < n; i++ )
			totalSteps += (i + 1);

		listener.publish(context.getString(R.string.round_trip_calculating_approximation));

		ArrayList<PathStep> route = null;
		// from starts at 0 for the origin and afterwards holds the 1-based number of the last
		// stand reached.
		int from = 0;
		int steps = 0;
		int nextIndex = -1;
		for ( int i = 0; i < nodeCount; i++ )
		{
			if ( listener.isCancelled() ) return null;

			ArrayList<PathStep> step;
			if ( i == nodeCount - 1 )
			{
				// Last iteration: no choice, just go back to origin
				step = buildSegment(nodeCount, from, nodeCount, nodeCount);
				if ( step == null ) return null;
				steps++;
				listener.publish(Integer.valueOf(steps * 100 / totalSteps));
			}
			else
			{
				step = null;
				// Greedy choice: cost a leg to each unused stand and keep the one with the
				// cheapest first step; on a tie the lower stand number stays.
				for ( int idx = 1; idx < nodeCount; idx++ )
				{
					if ( used[idx - 1] ) continue;
					// Since n is passed as nodeCount, none of these candidate legs is routed back
					// to the origin.
					ArrayList<PathStep> candidate = buildSegment(i, from, idx, nodeCount);
					if ( candidate == null ) return null;
					if ( step == null
							|| candidate.get(0).getCost() < step.get(0)
									.getCost() )
					{
						step = candidate;
						nextIndex = idx;
					}
					steps++;
					listener.publish(Integer.valueOf(steps * 100 / totalSteps));
				}
			}

			// On the last pass nextIndex still holds the stand reached before, so this marks it
			// again and leaves from unchanged.
			used[nextIndex - 1] = true;
			if ( route == null )
				route = step;
			else
				MapManager.appendRoute(route, step);
			from = nextIndex;
		}
		return route;
	}

	// ── ItemFactory ─────────────────────────────────────────────────────

	@Override
	public Item findItem(ContentKind kind, String id)
	{
		// The solver serves no items; each ItemFactory method returns null.
		return null;
	}

	@Override
	public ArrayList<Item> listItems(ContentKind kind)
	{
		return null;
	}

	@Override
	public Class getItemClass()
	{
		return null;
	}

}
