/*
 * Orders items so each comes after everything it depends on, using depth-first search over the
 * dependencies map. visit appends finished items to the caller's resolved list and tracks the
 * current path in a visiting set to detect cycles.
 */
package util.graph;

import android.util.ArrayMap;
import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.HashSet;

public final class DependencyGraph<T> {

	public final Pools.SimplePool pool = new Pools.SimplePool(10);

	public final ArrayMap<T, ArrayList<T>> dependencies = new ArrayMap<>();

	public final ArrayList<T> sorted = new ArrayList<>();

	public final HashSet<T> visiting = new HashSet<>();

	public DependencyGraph() {
	}

	// depth-first visit, appending each item after its dependencies
	public final void visit(T item, ArrayList<T> resolved, HashSet<T> visiting) {
		if (resolved.contains(item)) {
			return;
		}

		// An item already on the current path closes a loop; for A→B→A, visiting B reaches A again
		// and throws.
		if (visiting.contains(item)) {
			throw new RuntimeException("This graph contains cyclic dependencies");
		}

		visiting.add(item);
		ArrayList<T> value = dependencies.get(item);
		if (value != null) {
			for (int i = 0, size = value.size(); i < size; i++) {
				visit(value.get(i), resolved, visiting);
			}
		}

		// The item leaves the path before it is appended, so a later branch that reaches it
		// returns early instead of reporting a false cycle.
		visiting.remove(item);
		resolved.add(item);
	}
}
