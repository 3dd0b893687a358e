/*
 * Runs the decision procedure over a directory of TRS test files and exercises the combinatorics
 * helpers that the cross-product runs rely on. setup fills the shared sorted set of paths once per
 * class; testGCR parses the CR formula and decides it for each file, while the commutation run
 * decides a two-TRS formula for each ordered pair of files. Each run parses one or more files into
 * a fresh parser, builds a Decision from the parsed TRSs and signature, and prints its timing,
 * reporting and skipping unsupported files. convertFile writes a copy of a file with its function
 * symbols renamed by arity.
 */
package tests;

import decision.CombinatoryUtils;
import decision.Decision;
import decision.UnsupportedTRSException;

import formulas.Formula;

import funs.FunSymbol;
import funs.Signature;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Stream;

import main.Config;
import main.Main;
import main.Pair;
import main.Printing;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

import parser.FormulaParser;
import parser.Parser;

import sorts.Sort;

import trss.TRS;

public class TestProperties {
    /**
     * Passed unchanged to Main.decide for every run.
     */
    private final int timeout = 10;
    
    // set of test files
    private static SortedSet<Path> filePaths = new TreeSet<>();
    
    /**
     * The directory comes from the trs.dir system property, falling back to the test resources; as
     * a TreeSet, filePaths keeps paths sorted and holds a path found by both walks only once.
     */
    @BeforeClass
    public static void setup ()
    {
        // initialize filePaths with all .trs files below the given paths
        // Walking a path that is a regular file yields only that file. Walking a directory
        // yields everything below it.
        try (Stream<Path> walk1 = Files.walk(Paths.get(System.getProperty("trs.dir", "src/test/resources/trs")));
                Stream<Path> walk2 = Files.walk(Paths.get(System.getProperty("trs.dir", "src/test/resources/trs")))) {
            walk1.forEach(filePath -> {
                // The suffix test matches any name ending in trs, not only ones with a dot before
                // it.
                if (Files.isRegularFile(filePath)
                    	 && filePath.toString().endsWith("trs")) {
                	filePaths.add(filePath);
                }
            });
        
            walk2.forEach(filePath -> {
                if (Files.isRegularFile(filePath)
                        && filePath.toString().endsWith("trs")) {
                    filePaths.add(filePath);
                }
             });
        } catch (IOException e) {
            // A path that cannot be walked fails the class instead of leaving fewer files to test.
            throw new UncheckedIOException(e);
        }
    }
    
    public void testGenerateCombinations() {
    	List<List<Integer>> ints = new LinkedList<>();
    	ints.add(new ArrayList<>(Arrays.asList(1,2)));
    	ints.add(new ArrayList<>(Arrays.asList(5,9,6)));
    	ints.add(new ArrayList<>(Arrays.asList(0)));
    	int nCombis = 1;
    	for (List<Integer> list : ints)
    		nCombis *= list.size();
		System.out.println(nCombis + " combis:");
    	List<ArrayList<Integer>> result = CombinatoryUtils.generateCombinations(ints);
    	System.out.println(result);
    	if (result.size() != nCombis)
    		Assert.fail ("Result of generateCombinations has the wrong number of elements!");
    }
    
    /**
     * Expects one result per choice of an element for each of n positions: 3 elements and n = 4
     * give 3^4 = 81.
     */
    public void testGenerateNCombis () {
    	List<Integer> ints = Arrays.asList(2,3,5);
    	int n = 4;
    	int nCombis = (int) Math.pow(ints.size(), n);
		System.out.println(nCombis + " combis:");
    	List<ArrayList<Integer>> result = CombinatoryUtils.generateNCombis(ints,n);
    	System.out.println(result);
    	if (result.size() != nCombis)
    		Assert.fail ("Result of generateNCombis has the wrong number of elements!");
    }
    
    /**
     * Generates the lists in one call and then by stepping, and checks only that both ways yield
     * the same number of lists.
     */
    public void testGenerateCombisSum () {
    	int n = 5;
    	int sum = 12;
		List<List<Integer>> result = CombinatoryUtils.generateCombisSum (n,sum);
		List<List<Integer>> result2 = new LinkedList<>();
		// then generate the lists incrementally with getNextIndicesSum
    	ArrayList<Integer> current = new ArrayList<>(n);
    	// The stepping start uses sum − n, here 12 − 5 = 7, giving the first list [0, 0, 0, 0, 7].
    	sum -= n;
    	for (int i = 0; i < n-1; i ++)
    		current.add(0);
    	current.add(sum);
    	result2.add(current);
    	try {
			// getNextIndicesSum signals the end by throwing NoSuchElementException, which is the
			// only way out of this loop.
			while (true) {
				current = CombinatoryUtils.getNextIndicesSum(sum, current);
				result2.add(current);
			}
    	} catch (NoSuchElementException ignore) {
    		if (result.size() != result2.size())
    			Assert.fail("Different number of lists generated with generateCombisSum than with incremental getNextIndicesSum!");
        	System.out.println(result);
    		return;
    	}
    }
    
    /**
     * Prints the result without any assertion.
     */
    public void testGetNextSorted () {
    	List<Integer> indices = Arrays.asList(1,2,3,4);
    	Pair<List<Integer>,Integer> result = CombinatoryUtils.getNextSorted(indices, 5, 1, false);
    	System.out.println(result);
    }
    
    @Test
	public void testGCR () {
    	// Decisions for every file below run single-threaded and print in the plain style.
    	Config.deactivateMultithreadedDecision();
		Printing.setStyle(Printing.Style.PURE);
		Formula formula = new FormulaParser(new Signature()).parseFormula("CR");
		testFormulaOnDB (formula);
	}
    
    public void testCommutation () {
    	Printing.setStyle(Printing.Style.PURE);
    	// The formula refers to TRSs [0] and [1], which is why each run is given two files.
    	Formula formula = new FormulaParser(new Signature()).parseFormula("forall s, t, u ([0]s ->* t & [1]s ->* u => exists v ([1]t ->* v & [0]u ->* v))").normalize();
    	testFormulaOnDBCrossProd(formula, 2);
    }
    
    /*
     * change all constants to c0, c1, ... unary function symbols to g0, g1, ..., binary to f0, f1, ...
     * write renamed TRSs to the file with the original name followed by "1"
     */
    public void convertFilesOfDB () {
	   	// An IOException stops the conversion of the remaining files and is only printed.
	   	try {
			for (Path filePath : filePaths)
				convertFile(filePath);
	    } catch (IOException e) {
	    	e.printStackTrace();
	    }
	}

    private void testFormulaOnDB (Formula formula) {
    	// Files are tested in the sorted order of filePaths; the first IOException aborts the rest
    	// as an UncheckedIOException.
    	try {
			for (Path filePath : filePaths)
				testFile (formula, filePath);
	    } catch (IOException e) {
	    	throw new UncheckedIOException(e);
	    }
    }
    
    private void testFormulaOnDBCrossProd (Formula formula, int n) {
    	try {
    		List<Path> sortedPaths = new LinkedList<>();
    		sortedPaths.addAll(filePaths);
    		// Each combination is an ordered choice of n files with repetition, so a file is also
    		// paired with itself; k files give k^n runs, the count testGenerateNCombis expects.
    		List<ArrayList<Path>> pathsCombis = CombinatoryUtils.generateNCombis(sortedPaths, n);
    		for (ArrayList<Path> paths : pathsCombis)
    			testNFiles (formula, paths);
	    } catch (IOException e) {
	    	throw new UncheckedIOException(e);
	    }
    }
    
    private void testFile (Formula formula, Path filePath) throws IOException {
		// parse file containing the TRSs
		Parser parser = new Parser();
		System.out.println("Test file "+filePath+":");
		// A file the parser reports as unsupported is skipped; other parse failures propagate.
		try {
			parser.parseTestFile(filePath.toString());
		} catch (UnsupportedTRSException e) {
			e.printStackTrace();
			return;
		}
		List<TRS> trss = parser.getTRSs();
		Signature sig = parser.getSignature();
		// test decision procedure
		Decision decision = new Decision(formula, trss, sig);
		// The timing covers only the decision, not the parsing.
		long start = System.currentTimeMillis();
		Main.decide(decision, timeout);
		long end = System.currentTimeMillis();
		System.out.println("time: "+(end-start)+" ms\n");
    }
    
    private void testNFiles (Formula formula, List<Path> filePaths) throws IOException {
		// parse file containing the TRSs
		Parser parser = new Parser();
		System.out.println("Test files "+filePaths+":");
		// All files go through the same parser, so their TRSs accumulate in list order and share
		// one signature; a RuntimeException while parsing also skips the combination, printing
		// only its message.
		try {
			for (Path path : filePaths)
				parser.parseTestFile(path.toString());
		} catch (UnsupportedTRSException e) {
			e.printStackTrace();
			return;
		} catch (RuntimeException e) {
			System.err.println(e.getLocalizedMessage());
			return;
		}
		List<TRS> trss = parser.getTRSs();
		Signature sig = parser.getSignature();
		// test decision procedure
		Decision decision = new Decision(formula, trss, sig);
		long start = System.currentTimeMillis();
		Main.decide(decision, timeout);
		long end = System.currentTimeMillis();
		System.out.println("time: "+(end-start)+" ms\n");
    }
    
    public void convertFile (Path filePath) throws IOException {
		// parse file containing the TRSs
		Parser parser = new Parser();
		System.out.println("Test file "+filePath+":");
		try {
			parser.parseTestFile(filePath.toString());
		} catch (UnsupportedTRSException e) {
			e.printStackTrace();
			return;
		}
		List<TRS> trss = parser.getTRSs();
		Signature sig = parser.getSignature();
		
		// rename constants to c, unary function symbols to g, binary to f and all others to h
		Map<FunSymbol,FunSymbol> funsMap = new HashMap<>();
		// Each arity class has its own counter, so numbering starts at 0 per class; every new
		// symbol keeps the old symbol's sort, so renamed terms still pass the sort checks.
		int consts = 0, unary = 0, binary = 0, other = 0;
		for (FunSymbol f : sig.getFuns()) {
			Sort sort = f.getSort();
			FunSymbol newF;
			switch (f.getArity()) {
			case 0:
				newF = new FunSymbol("c" + consts++, sort);
				break;
			case 1:
				newF = new FunSymbol("g" + unary++, sort);
				break;
			case 2:
				newF = new FunSymbol("f" + binary++, sort);
				break;
			default:
				newF = new FunSymbol("h" + other++, sort);
				break;
			}
			funsMap.put(f, newF);
		}
		
		// output the TRSs with the new signature
		try {
			// The output goes next to the input, with 1 appended to its file name.
			PrintWriter writer = new PrintWriter(filePath + "1", "UTF-8");
			
			// write the Variables
			HashMap<String,Pair<Integer,Sort>> vars = parser.getVars();
			writer.print("(VAR");
			// Variables are written as x1 … xn, one per parsed variable, without their parsed
			// names or sorts.
			for (int i = 1; i <= vars.size();i++)
				writer.print(" x"+i);
			writer.println(")");
			
			// write the Rules
			for (TRS trs : trss)
				writer.println("(RULES\n" + trs.getRenamed(funsMap)+")");
			
			writer.println();
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
}
