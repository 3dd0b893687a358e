package automata;

import decision.TermVarMap;

import formulas.And;
import formulas.BinaryRelation;
import formulas.Exists;
import formulas.Formula;
import formulas.RelationType;

import funs.Signature;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import main.Pair;
import main.Printing;
import main.Utils;

import sorts.Sort;

import trss.TRS;

public class BaseAutomata
{
	/**
	 * Storage for GTTs
	 */
	private static Map<Pair<TRS, Signature>, Entry<GTT>> gtts = new HashMap<Pair<TRS, Signature>, Entry<GTT>>();
	
	/**
	 * Storage for base automata
	 */
	private static Map<Pair<Pair<TRS, Signature>, RelationType>, Entry<RRnAutomaton>> baseAutomata =
			new HashMap<Pair<Pair<TRS, Signature>, RelationType>, Entry<RRnAutomaton>>();
	
	/**
	 * Storage for automata recognizing normal forms
	 */
	private static Map<Pair<TRS, Signature>, Entry<RRnAutomaton>> NFAutomata =
			new HashMap<Pair<TRS, Signature>, Entry<RRnAutomaton>>();
	
	
	/**
	 * Returns a base automaton recognizing reduction pairs
	 * for the given type and trs if this is already computed
	 * or computes it if necessary.
	 * Blocks if another thread is in the process of computing
	 * the automaton.<br>
	 * NOTE: the method and the stored automata are thread safe.
	 * The stored automata are not handed out; this method
	 * returns a clone of the stored automaton.
	 * @param trs the trs
	 * @param signature the signature
	 * @param relType the relation type
	 * @return an automaton recognizing reduction pairs
	 * for the given trs and type
	 * @throws InterruptedException if the computation of the automaton was interrupted
	 */
	public static RRnAutomaton getAutomaton(TRS trs, Signature signature,
			RelationType relType) throws InterruptedException
	{
		RRnAutomaton a;
		Pair<Pair<TRS, Signature>, RelationType> triple =
				new Pair<Pair<TRS, Signature>, RelationType>(new Pair<TRS, Signature>(trs, signature), relType);
		Entry<RRnAutomaton> entry = new Entry<RRnAutomaton>();
		boolean foundEntry = false;
		
		// The lookup and the insert share one lock on the map, so exactly one caller per key finds
		// no entry and computes the automaton. Every later caller gets that same Entry and waits
		// on it, so each automaton is computed at most once.
		synchronized (baseAutomata) {
			if (baseAutomata.containsKey(triple)) {
				foundEntry = true;
				entry = baseAutomata.get(triple);
			} else {
				baseAutomata.put(triple, entry);
			}
		}
		
		if (foundEntry) {
			synchronized (entry) {
				// The loop guards against spurious wakeups. setObject sets ready and then calls
				// notifyAll, so waiters leave the loop only once a result or null is stored.
				while (!entry.isReady())
					entry.wait();
			}
			a = entry.getObject();
			// A null object means the computing thread was interrupted or failed. The entry stays
			// in the map, so every later caller for this key also gets InterruptedException until
			// deleteAutomata removes it.
			if (a == null)
				throw new InterruptedException();
			
			// clone the automaton
			return a.clone();
		} else {
			// compute the automaton
			try {
				// This runs outside the map lock because computeAutomaton calls getAutomaton again
				// (ToNF, RBEps) and getGTT, which take the map locks themselves. Callers get a
				// clone, so they may change the result without touching the stored automaton.
				a = computeAutomaton(trs, signature, relType);
				synchronized (entry) {
					entry.setObject(a);
				}
			} catch (InterruptedException | RuntimeException e) {
				// Storing null marks the entry ready and wakes any waiting threads, so they do not
				// block forever.
				entry.setObject(null);
				throw e;
			}
			
			// clone the automaton
			return a.clone();
		}
	}
	
	/**
	 * Returns a GTT recognizing reduction pairs
	 * for the given trs if this is already computed
	 * or computes it if necessary.<br>
	 * The GTTs are stored so that they must be computed for
	 * each trs only once.<br>
	 * NOTE: the GTTs stored in this class are not handed out;
	 * the GTTs returned here are clones.
	 * @param trs the trs
	 * @param signature the signature
	 * @return a GTT recognizing reduction pairs
	 * for the given trs
	 * @throws InterruptedException if the computation of the GTT was interrupted
	 */
	private static GTT getGTT(TRS trs, Signature signature) throws InterruptedException
	{
		GTT gtt;
		Pair<TRS, Signature> key = new Pair<TRS, Signature>(trs, signature);
		Entry<GTT> entry = new Entry<GTT>();
		boolean foundEntry = false;
		
		synchronized (gtts) {
			if (gtts.containsKey(key)) {
				foundEntry = true;
				entry = gtts.get(key);
			} else {
				gtts.put(key, entry);
			}
		}
		
		if (foundEntry) {
			// GTT is already computed or being computed
			synchronized (entry) {
				while (!entry.isReady())
					entry.wait();
			}
			gtt = entry.getObject();
			if (gtt == null)
				throw new InterruptedException();
			
			// clone the gtt
			return gtt.clone();
		} else {
			// compute the GTT
			try {
				// This is computed outside the lock on gtts, so other keys are not blocked.
				// Storing the GTT, or null on interrupt or failure, wakes threads waiting on this
				// entry.
				gtt = new GTTCreator().createGTT(trs, signature);
				synchronized (entry) {
					entry.setObject(gtt);
				}
			} catch (InterruptedException | RuntimeException e) {
				entry.setObject(null);
				throw e;
			}
			
			// clone the gtt
			return gtt.clone();
		}
	}
	
	/**
	 * Computes a base automaton recognizing reduction pairs
	 * for the given trs and type
	 * @param trs the trs
	 * @param signature the signature
	 * @param relType the relation type
	 * @return an automaton recognizing reduction pairs
	 * for the given trs and type
	 */
	private static RRnAutomaton computeAutomaton(TRS trs, Signature signature,
			RelationType relType) throws InterruptedException
	{
		RRnAutomaton a = null;
		Set<Sort> sorts = signature.getBasicSorts();
		
		// choose the base automaton depending on the type
		switch (relType) {
		
		case RRel:
			a = new GTTtoRRn(getGTT(trs, signature), sorts).getAutomatonR(signature);
			break;
			
		case RStar:
			a = new GTTtoRRn(getGTT(trs, signature), sorts).getAutomatonRStar(signature);
			break;
			
		case RPlus:
			a = new GTTtoRRn(getGTT(trs, signature), sorts).getAutomatonRPlus(signature);
			break;
			
		case ToNF:
			// getAutomaton and getNFComon both return clones. cylindrify and intersect can
			// therefore change them in place without altering the cached automata.
			a = getAutomaton(trs, signature, RelationType.RStar);
			RRnAutomaton aNF = getNFComon(trs, signature);
			aNF.cylindrify(0, signature);
			a.intersect(aNF, signature.onlyConstants());
			break;
			
		case RPar:
			a = new GTTtoRRn(getGTT(trs, signature), sorts).getAutomatonRPar(signature);
			break;
			
		case REps:
			a = new GTTtoRRn(getGTT(trs, signature), sorts).getAutomatonREps(signature);
			break;
			
		case RBEps:
			// RBEps is derived from the REps automaton, which is taken from the cache or computed
			// first.
			RRnAutomaton aREps = getAutomaton(trs, signature, RelationType.REps);
			a = new GTTtoRRn(getGTT(trs, signature), sorts).rEpsToRBEps(aREps, signature);
			break;
			
		case REpsPlus:
			a = new GTTtoRRn(getGTT(trs, signature), sorts).getAutomatonREpsPlus(signature);
			break;
			
		case RBEpsPlus:
			a = new GTTtoRRn(getGTT(trs, signature), sorts).getAutomatonRBEpsPlus(signature);
			break;
			
		case Eq:
			// Eq does not depend on the trs; it is built only from the final rules of the
			// signature, with 2 tracks.
			a = new RRnAutomaton(AutomataUtils.getFinalRules(signature, sorts), 2);
			break;
			
		case Conv:
			// Conv is the RStar automaton over the trs united with its reverse. Its GTT is cached
			// under revTRS, not under trs.
			TRS revTRS = trs.getRevTRS();
			revTRS.union(trs);
			a = new GTTtoRRn(getGTT(revTRS, signature), sorts).getAutomatonRStar(signature);
			break;
			
		case Join:
			// Join is built as the formula: there exists t2 with t0 ->* t2 and t1 ->* t2. Its
			// automaton is computed through the formula machinery.
			int leftID = TermVarMap.addMapping("t0");
			int rightID = TermVarMap.addMapping("t1");
			int freshID = TermVarMap.addMapping("t2");
			Formula f = new Exists(new And(
					new BinaryRelation(RelationType.RStar, leftID, null, freshID, null),
					new BinaryRelation(RelationType.RStar, rightID, null, freshID, null)),
					freshID);
			
			a = f.getAutomaton(Utils.getTRSList(trs), signature);
			break;
			
		case Meet:
			// Meet is the dual of Join: there exists t2 with t2 ->* t0 and t2 ->* t1.
			leftID = TermVarMap.addMapping("t0");
			rightID = TermVarMap.addMapping("t1");
			freshID = TermVarMap.addMapping("t2");
			f = new Exists(new And(
					new BinaryRelation(RelationType.RStar, freshID, null, leftID, null),
					new BinaryRelation(RelationType.RStar, freshID, null, rightID, null)),
					freshID);
			
			a = f.getAutomaton(Utils.getTRSList(trs), signature);
			break;
			
		default:
			throw new RuntimeException("Failed to get base automata!");
		}
		
		if (Printing.printingPossible())
			Printing.writeOut("automaton for " + relType + ":\n" + a);
		
		return a;
	}
	
	
	/**
	 * Deletes the stored automata and GTTs
	 */
	public static void deleteAutomata()
	{
		// The maps are cleared under the same locks as every lookup. A thread already waiting
		// holds its Entry and still receives the result.
		synchronized (gtts) {
			gtts.clear();
		}
		synchronized (NFAutomata) {
			NFAutomata.clear();
		}
		synchronized (baseAutomata) {
			baseAutomata.clear();
		}
	}
	
	
	/**
	 * Deletes the automata and GTT stored for this trs
	 * @param trs the trs
	 * @param signature the signature
	 */
	public static void deleteAutomata(TRS trs, Signature signature)
	{
		Pair<TRS, Signature> key = new Pair<TRS, Signature>(trs, signature);
		synchronized (gtts) {
			gtts.remove(key);
		}
		synchronized (NFAutomata) {
			NFAutomata.remove(key);
		}
		synchronized (baseAutomata) {
			// Base automata are keyed per relation type, so every type stored for this trs and
			// signature is removed.
			Iterator<Pair<Pair<TRS, Signature>, RelationType>> it = baseAutomata.keySet().iterator();
			while (it.hasNext()) {
				Pair<Pair<TRS, Signature>, RelationType> pair = it.next();
				if (pair.getFirst().equals(key))
					it.remove();
			}
		}
	}
	
	
	/**
	 * Returns an automaton recognizing defined symbols 
	 * if a NF exists and NF if existent
	 * @param trs the trs
	 * @param signature the signature
	 * @return an automaton recognizing defined symbols if
	 * a NF exists and NF if existent
	 * @throws InterruptedException if the computation of the automaton was interrupted
	 */
	public static RRnAutomaton getNFComon(TRS trs, Signature signature) throws InterruptedException
	{
		RRnAutomaton aNF;
		Pair<TRS, Signature> key = new Pair<TRS, Signature>(trs, signature);
		Entry<RRnAutomaton> entry = new Entry<RRnAutomaton>();
		boolean foundEntry = false;
		
		synchronized (NFAutomata) {
			if (NFAutomata.containsKey(key)) {
				foundEntry = true;
				entry = NFAutomata.get(key);
			} else {
				NFAutomata.put(key, entry);
			}
		}
		
		if (foundEntry) {
			synchronized (entry) {
				while (!entry.isReady())
					entry.wait();
			}
			aNF = entry.getObject();
			if (aNF == null)
				throw new InterruptedException();
			
			// clone the automaton
			return aNF.clone();
		} else {
			try {
				// This is computed outside the lock on NFAutomata. Storing the result, or null on
				// interrupt or failure, wakes threads waiting on this entry.
				aNF = AutomataUtils.getNFComon(trs, signature);
				synchronized (entry) {
					entry.setObject(aNF);
				}
			} catch (InterruptedException | RuntimeException e) {
				entry.setObject(null);
				throw e;
			}
			
			if (Printing.printingPossible())
				Printing.writeOut("automaton for NF:\n" + aNF);
			
			// clone the automaton
			return aNF.clone();
		}
	}
	
	
	/**
	 * This class contains an automaton or GTT if this
	 * was already computed. It takes care of the synchronization
	 * regarding automata and GTTs.
	 */
	private static class Entry <A>
	{
		/** automaton or GTT */
		private A object;
		
		/** flag indicating whether the object is computed */
		private Boolean ready;
		
		/**
		 * Creates an entry which is not ready
		 */
		public Entry()
		{
			// An entry is either not ready, or ready holding an object. Ready with null means the
			// computation was interrupted or failed.
			object = null;
			ready = false;
		}
		
		/**
		 * Returns whether the object is already computed
		 * @return true iff the object is already computed
		 */
		public synchronized boolean isReady()
		{
			return ready;
		}
		
		/**
		 * Stores the object if it is not already stored
		 * @param a the object
		 */
		public synchronized void setObject(A a)
		{
			// Each entry is set exactly once; a second call throws instead of replacing the stored
			// object.
			if (ready)
				throw new RuntimeException("Automaton or GTT was already computed!");
			
			object = a;
			ready = true;
			notifyAll();
		}
		
		/**
		 * Returns the object
		 * @return the object
		 */
		public synchronized A getObject()
		{
			if (!ready)
				throw new RuntimeException("Automaton or GTT not available!");
			
			return object;
		}
	}
}
