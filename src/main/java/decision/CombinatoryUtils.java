package decision;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

import main.Pair;

/**
 * Combinatorial generators for the automata constructions and the synthesis.
 */
public class CombinatoryUtils {

	/**
	 * Computes the cartesian product of the given lists.
	 * 
	 * @param lists the lists
	 * @return every list that takes its i-th element from the i-th list
	 */
	public static <T> List<ArrayList<T>> generateCombinations(List<? extends List<T>> lists) {
		List<ArrayList<T>> combis = new LinkedList<ArrayList<T>>();
		combis.add(new ArrayList<T>(lists.size()));
		for (List<T> list : lists) {
			List<ArrayList<T>> longer = new LinkedList<ArrayList<T>>();
			for (ArrayList<T> combi : combis) {
				for (T element : list) {
					ArrayList<T> newCombi = new ArrayList<T>(combi);
					newCombi.add(element);
					longer.add(newCombi);
				}
			}
			combis = longer;
		}
		return combis;
	}

	/**
	 * @return every n-tuple over the given list
	 */
	public static <T> List<ArrayList<T>> generateNCombis(List<T> list, int n) {
		List<List<T>> lists = new ArrayList<List<T>>(n);
		for (int i = 0; i < n; i++)
			lists.add(list);
		return generateCombinations(lists);
	}

	/**
	 * @return every list of n positive integers with the given sum
	 */
	public static List<List<Integer>> generateCombisSum(int n, int sum) {
		List<List<Integer>> result = new LinkedList<List<Integer>>();
		if (n == 0) {
			if (sum == 0)
				result.add(new ArrayList<Integer>());
			return result;
		}
		for (int first = 1; first <= sum - (n - 1); first++) {
			for (List<Integer> rest : generateCombisSum(n - 1, sum - first)) {
				List<Integer> combi = new ArrayList<Integer>(n);
				combi.add(first);
				combi.addAll(rest);
				result.add(combi);
			}
		}
		return result;
	}

	/**
	 * Computes the list of non-negative integers of the same length and sum that follows
	 * {@code current} in lexicographic order, from [0,..,0,sum] to [sum,0,..,0].
	 * 
	 * @param sum the sum of the entries
	 * @param current the current list
	 * @return the next list
	 * @throws NoSuchElementException after the last list
	 */
	public static ArrayList<Integer> getNextIndicesSum(int sum, ArrayList<Integer> current) {
		ArrayList<Integer> next = new ArrayList<Integer>(current);
		int n = next.size();
		int rest = 0;
		for (int i = n - 2; i >= 0; i--) {
			rest += next.get(i + 1);
			if (rest > 0) {
				next.set(i, next.get(i) + 1);
				for (int j = i + 1; j < n - 1; j++)
					next.set(j, 0);
				next.set(n - 1, rest - 1);
				return next;
			}
		}
		throw new NoSuchElementException();
	}

	/**
	 * Computes the increasing (with {@code repeat}: non-decreasing) list of entries in [min, max]
	 * that follows {@code indices} in lexicographic order.
	 * 
	 * @return the next list and the first position that changed
	 * @throws NoSuchElementException after the last list
	 */
	public static Pair<List<Integer>, Integer> getNextSorted(List<Integer> indices, int max, int min, boolean repeat) {
		int k = indices.size();
		List<Integer> next = new ArrayList<Integer>(indices);
		for (int i = k - 1; i >= 0; i--) {
			int bound = repeat ? max : max - (k - 1 - i);
			if (next.get(i) < bound) {
				next.set(i, next.get(i) + 1);
				for (int j = i + 1; j < k; j++)
					next.set(j, repeat ? next.get(i) : next.get(j - 1) + 1);
				return new Pair<List<Integer>, Integer>(next, i);
			}
		}
		throw new NoSuchElementException();
	}
}
