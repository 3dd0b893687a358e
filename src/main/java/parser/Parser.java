/*
 * Turns a problem text into a signature, a signature generator, variable declarations, rewrite
 * systems and a formula, all kept in this object's fields and read back through the getters. The
 * file readers join all lines into one space-separated string, then consume it one parenthesized
 * section at a time, picking a branch by the section's leading keyword and cutting the string just
 * past the section's closing parenthesis. Sections are applied in text order, and the state
 * carries over between them: rules are parsed against whatever signature and variable table
 * earlier sections left. parseSynthFile also collects search bounds and returns them in a
 * Synthesis.
 */
package parser;

import decision.UnsupportedTRSException;

import formulas.Com;
import formulas.CrAll;
import formulas.Formula;

import funs.CombinedGen;
import funs.FiniteGen;
import funs.FunSymbol;
import funs.InfiniteGen;
import funs.Signature;
import funs.SignatureGenerator;
import funs.StandardGen;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import main.Main;
import main.Pair;

import sorts.AtomType;
import sorts.FunType;
import sorts.NeutralType;
import sorts.Sort;

import synthesis.Synthesis;

import trss.FunTerm;
import trss.Rule;
import trss.TRS;
import trss.Term;
import trss.Variable;
import trss.WronglyTypedTerm;

public class Parser {

	private Signature sig;
	private SignatureGenerator sigGen;
	/**
	 * Maps each variable name to its index and sort; a new name gets index vars.size(), so indices
	 * run 0, 1, 2, … in order of first appearance.
	 */
	private final HashMap<String,Pair<Integer,Sort>> vars;
	private List<TRS> trss;
	private Formula formula;
	private final Pattern idPattern;

	
	/**
	 * Starts with an empty signature and a StandardGen, so a text that declares neither still
	 * gives usable defaults.
	 */
	public Parser() {
		this.sig = new Signature();
		this.sigGen = new StandardGen();
		this.vars = new HashMap<>();
		this.trss = new LinkedList<>();		
		this.idPattern = Pattern.compile("[^([(][)],#\\s)]+"); //regex any chars except white-space or these: ( , ) #
	}
	public Parser(Signature signature) {
		this.sig = signature;
		this.sigGen = new StandardGen();
		this.vars = new HashMap<>();
		this.trss = new LinkedList<>();		
		this.idPattern = Pattern.compile("[^([(][)],#\\s)]+");
	}

	
	public void parseTestFile(String path) throws IOException, UnsupportedTRSException{
		// Lines are joined with a space so that a section or term may span line breaks.
		FileReader fr = new FileReader(path);
		BufferedReader br = new BufferedReader(fr);
		StringBuilder str = new StringBuilder();
		String s;
		while((s = br.readLine()) != null){
			str.append(s + " ");
		}		
		String string = str.toString().trim();
		br.close();
		fr.close();		
		
		parseTestFileString(string);
	}

	public void parseTestFileString(String string) throws IOException, UnsupportedTRSException {		
		String tmp;
		
		while(string.length() > 0){
			
			// "(FUNS" must be tested before "(FUN", since every "(FUNS" section also starts with
			// "(FUN".
			if(string.startsWith("(FUNS")){
				tmp = string.substring(5, string.indexOf(')'));
				parseUnsortedSignature(tmp);
			}
			else if(string.startsWith("(FUN")){
				tmp = string.substring(4, string.indexOf(')'));
				parseUnsortedSignature(tmp);
			}
			else if(string.startsWith("(SIG")){	
				Pair<String, String> strings;
				try{
					// The section content may hold nested parentheses, so it is cut at the
					// matching parenthesis; the rest still starts with that ')', which the cut at
					// the end of the loop removes.
					strings = dropUntilMatchingParenth(string.substring(4));
					parseSortedSigComp(strings.getFirst().trim());					
					string = strings.getSecond();
				} catch(Exception e){
					throw new RuntimeException("Failed to parse signature!", e);
				}	
			}
			else if(string.startsWith("(VAR")){
				tmp = string.substring(4, string.indexOf(')'));
				parseVars(tmp);
			}
			else if(string.startsWith("(RULES")){
				// parseTRS returns the text from the closing ')' of the rules on, so the common
				// cut below consumes exactly that parenthesis.
				Pair<TRS, String> resultTRS = parseTRS(string.substring(6));
				trss.add(resultTRS.getFirst());
				string = resultTRS.getSecond();
			}
			else if(string.startsWith("(PROBLEM COMMUTATION")){
				formula = new Com(0, 1);
			}
			else if(!myStartsWith(string, '(')){
				throw new RuntimeException("Failed to parse test file!");					
			}
			else{
				string = dropUntilMatchingParenth(string.substring(1)).getSecond();
			}

			string = string.substring(string.indexOf(')') + 1).trim();
		}
	}
	public Synthesis parseSynthFile(String path) throws IOException{
		FileReader fr = new FileReader(path);
		BufferedReader br = new BufferedReader(fr);
		StringBuilder str = new StringBuilder();
		String formulaString = "";
		String s;
		while((s = br.readLine()) != null){
			str.append(s + " ");
		}		
		String string = str.toString().trim();
		br.close();
		fr.close();		
		
		// Defaults used when a section is missing: 0 to 3 rules, 1 variable, term size 4, depth
		// -1; the CrAll value is always replaced by the parsed formula at the end.
		Formula formula = new CrAll();
		int minRules = 0, maxRules = 3;
		int nVars = 1;
		int termSize = 4, depth = -1;
		boolean fixedSig = false, opt = false;
		while(string.length() > 0){
			if(string.startsWith("(FORMULA")){
				Pair<String, String> strings = dropUntilMatchingParenth(string.substring(8));
				formulaString = strings.getFirst();
				string = strings.getSecond();				
			}
			else if(string.startsWith("(FUNS")){
				String tmp = string.substring(5, string.indexOf(')'));
				parseUnsortedSignature(tmp);
			}
			else if(string.startsWith("(FUN")){
				String tmp = string.substring(4, string.indexOf(')'));
				parseUnsortedSignature(tmp);
			}
			else if(string.startsWith("(SIG_GEN")){
				Pair<String, String> strings = dropUntilMatchingParenth(string.substring(8));
				String tmp = strings.getFirst();
				string = strings.getSecond();
				parseSignatureGenerator(tmp.trim());
			}
			else if(string.startsWith("(VARIABLES")){
				String tmp = string.substring(10, string.indexOf(')'));
				nVars = Integer.parseInt(tmp.trim());
			}
			else if(string.startsWith("(RULES")){
				String tmp = string.substring(6, string.indexOf(')'));
				Pair<Integer, Integer> nRules = Main.getNRules(tmp);
				minRules = nRules.getFirst();
				maxRules = nRules.getSecond();
			}
			else if(string.startsWith("(SIZE")){
				String tmp = string.substring(5, string.indexOf(')'));
				termSize = Integer.parseInt(tmp.trim());
			}
			else if(string.startsWith("(DEPTH")){
				String tmp = string.substring(6, string.indexOf(')'));
				depth = Integer.parseInt(tmp.trim());
			}
			else if(string.startsWith("(FIXED_SIG")){
				fixedSig = true;
			}
			else if(string.startsWith("(OPT")){
				opt = true;
			}
			else if(myStartsWith(string, '(')){
				Pair<String, String> strings = dropUntilMatchingParenth(string.substring(1));
				string = strings.getSecond();
				System.out.println("Ignoring unparsable: (" + strings.getFirst() + ")");
			}
			
			string = string.substring(string.indexOf(')') + 1).trim();
		}
		
		// The formula is parsed only after every section has been read, so the signature from
		// FUN/FUNS sections applies even if FORMULA comes first.
		Pair<Formula, String> formulaResult = new FormulaParser(sig).parseFormulaHelper(formulaString, false);
		formula = formulaResult.getFirst();
		return new Synthesis(formula, sigGen, new ArrayList<>(0), 
					new Signature(), minRules, maxRules, nVars, termSize, depth, fixedSig, opt);
	}
	

	/**
	 * Given the text just after an opening parenthesis, returns the text up to its matching ')'
	 * and the rest starting at that ')'. Each round copies a flat "(...)" group or recurses for a
	 * nested one. Example: "(x (y)) z) w" gives the inner call "x (y)" and rest ") z) w", then "(x
	 * (y)) z" and ") w". Without any ')' the final substring call throws.
	 */
	private Pair<String, String> dropUntilMatchingParenth(String string) {
		StringBuilder dropped = new StringBuilder("");
		int open, close, open2;
		boolean finished = false;
		do {
			open = string.indexOf('(');
			open2 = string.indexOf('(', open+1);
			close = string.indexOf(')');
			if(open == -1 || open >= close){
				finished = true;
			}
			else {
				if(open2 == -1 || open2 >= close){
					dropped.append(string.substring(0,close+1));
					string = string.substring(close + 1);
				} else {
					Pair<String, String> strings = dropUntilMatchingParenth(string.substring(open+1));
					dropped.append(string.substring(0,open+1) + strings.getFirst() + ")");
					string = strings.getSecond().substring(1);
				}
			}
		}
		while(!finished);
			
		dropped.append(string.substring(0, close));
		return new Pair<String,String>(dropped.toString(), string.substring(close));
	}

	
	/** uses the regular  syntax:  f:0 g:1 h:2  */
	public void parseUnsortedSignature(String string){
		sig = new Signature();
		String[] tokens = string.split(",|:|\\s+|[(]|[)]");
		int arity;
		for(int i = 0; i < tokens.length; i+=2){
			String name = tokens[i].trim();
			if(name.length() == 0){
				i--;
				continue;
			}
			try {
				arity = Integer.valueOf(tokens[i+1].trim());				
			} catch (NumberFormatException e){
				throw new RuntimeException("Missing arity in specified signature!");
			}
			sig.addFun(new FunSymbol(name, arity));
		}
		sigGen = new FiniteGen(sig);
	}
	
	/**
	 * Each colon-separated token after the first holds a sort followed by the next symbol's name,
	 * cut at its last space. Example: "f : a -> b g : b" gives f with sort "a -> b" and g with
	 * sort "b"; the last token has no following name, so all of it is the sort.
	 */
	public void parseSortedSignature(String string){
		sig = new Signature();
		String[] tokens = string.split(":");
		int splitAt;
		for(int i = 0; i < tokens.length - 1; i++){
			String name = tokens[i].trim();
			tokens[i+1] = tokens[i+1].trim();
			splitAt = tokens[i+1].lastIndexOf(' ');
			if((i + 1) == (tokens.length - 1)){
				// last argument contains at most an atomic sort
				splitAt = tokens[i+1].length();
			}
			Sort sort = parseSort(tokens[i+1].substring(0, splitAt));
			tokens[i+1] = tokens[i + 1].substring(splitAt);
			sig.addFun(new FunSymbol(name, sort));
		}
	}
	
	/**
	 * Only when an arrow occurs anywhere is the text read as "(name sort)" entries, reading until
	 * the first text not starting with "(". Example: "(f a b -> c) (z c)" gives f of sort a, b ->
	 * c and z of atomic sort c.
	 */
	public void parseSortedSigComp(String string){
		if(string.contains("->")){
			int splitAt;
			String tmp, name;
			Sort sort;
			sig = new Signature();
			while(string.startsWith("(")){
				splitAt = string.indexOf(')');
				tmp = string.substring(1, splitAt).trim();
				string = string.substring(splitAt+1).trim();
				name = tmp.substring(0, tmp.indexOf(' '));
				sort = parseSort(tmp.substring(tmp.indexOf(' ')));
				sig.addFun(new FunSymbol(name, sort));
			}
		} else {
			parseUnsortedSignature(string);
		}
	}
	
	/**
	 * Only the text before the first comma is kept, trimmed, as the atom's name.
	 */
	private Sort parseAtomType(String s){
		String[] tokens = s.split(",");
		Sort sort = new AtomType(tokens[0].trim());
		return sort;
	}
	
	/**  <sort> -> <sort> | <atom> | <neutral> */
	private Sort parseSort(String s){
		// The argument sorts to the left of the arrow may be separated by commas or whitespace;
		// empty pieces are dropped. With no argument sorts, as in "-> c", the result sort itself
		// is returned instead of a FunType.
		String[] tokens = s.split("->");
		Sort sort;
		if(tokens.length == 1){
			sort = parseAtomType(tokens[0]);
		} else {			
			String lhs = tokens[0];
			Sort rhs = parseAtomType(tokens[1]);
			tokens = lhs.split(",|\\s");
			List<Sort> args = new ArrayList<Sort>(tokens.length);
			for(int i = 0; i < tokens.length; i++){
				if(!tokens[i].isEmpty())
					args.add(new AtomType(tokens[i].trim()));
			}		
			if(args.isEmpty()){
				return rhs;
			} else {				
				Sort[] argsList = new Sort[args.size()];
				argsList = args.toArray(argsList);
				sort = new FunType(rhs, argsList);
			}
		}
		return sort;		
	}
	
	/**  uses the regular  syntax:  0 1 2 0 2 ... reading until the first non-natural,
	 * perhaps closed parentheses  '(' ')' -> no more tokens to be read */
	public void parseSignatureGenerator(String string){		
		while(myStartsWith(string, '(')){			
			string = string.substring(1);
		}
		StringTokenizer tokenizer = new StringTokenizer(string);
		List<Integer> pattern = new LinkedList<Integer>();
		// Cleared so the loop can tell when a ')' has fixed the generator.
		sigGen = null;
		String token, rest;
		while(sigGen == null && tokenizer.hasMoreTokens()){
			token = tokenizer.nextToken();
			int splitAt = token.indexOf(')');
			if(splitAt == -1){	
				if(!token.isEmpty())
					addArity(token, pattern);
			} else {
				rest = token.substring(splitAt + 1);
				token = token.substring(0, splitAt);
				if(!token.isEmpty())
					addArity(token, pattern);
				if(rest.isEmpty()){										
					if(pattern.isEmpty()){
						sigGen = new FiniteGen(new Signature());
					} else {
						sigGen = new FiniteGen(pattern);
					}					
				}
				else if(myStartsWith(rest,'*')){					
					if(pattern.isEmpty()){						
						sigGen = new FiniteGen(new Signature());
					} else {
						sigGen = new InfiniteGen(pattern);
					}
				}
				else if(myStartsWith(rest, '(')){
					// nextToken("") switches to no delimiters and returns all remaining text, so
					// the recursive call sees the rest of the input unsplit.
					rest += tokenizer.hasMoreTokens() ? tokenizer.nextToken("") : "";
					parseSignatureGenerator(rest);
					if(!pattern.isEmpty()){
						List<Integer> finitePart = sigGen.getFinitePart();
						List<Integer> infinitePart = sigGen.getInfinitePart();
						pattern.addAll(finitePart);
						if(infinitePart.isEmpty()){
							sigGen = new FiniteGen(pattern);
						} else {
							sigGen = new CombinedGen(pattern, infinitePart);
						}
					}
				}	
				else{
					throw new RuntimeException("Failed to parse signature generator!");					
				}
				// Any tokens after the deciding ')' are not read by this call.
				return;				
			}			
		}
		// Input with no ')' at all: no arities means StandardGen, otherwise a FiniteGen over the
		// arities read.
		if(sigGen == null){			
			if(pattern.isEmpty()){
				sigGen = new StandardGen();				
			} 
			else 
				sigGen = new FiniteGen(pattern);
		}
	}
    
	private void addArity(String token, List<Integer> pattern) {
		try {
			pattern.add(Integer.valueOf(token));	
		} catch (NumberFormatException e){
			throw new RuntimeException("Failed to parse signature generator!");
		}
	}
	
	/**
	 * Every listed name gets the neutral sort; names already in the table are skipped, so their
	 * indices stay as they were.
	 */
	private void parseUnsortedVars(String string) {	
		Sort sort = NeutralType.getType();
		String[] tokens = string.split(",|\\s");
		for(int i = 0; i < tokens.length; i++){
			tokens[i] = tokens[i].trim();
			if((tokens[i].length() > 0) && (!vars.containsKey(tokens[i]))){		
				vars.put(tokens[i], new Pair<Integer, Sort>(vars.size(), sort));
			}
		}		
	}

	/**
	 * With no colon the list is unsorted; otherwise names and sorts are split as in
	 * parseSortedSignature, each sort being one atomic type.
	 */
	private void parseVars(String string) {
		if(string.indexOf(':') == -1){
			parseUnsortedVars(string);
			return;
		}
		
		String[] tokens = string.split(":");
		int splitAt;
		for(int i = 0; i < tokens.length - 1; i++){
			String name = tokens[i].trim();
			tokens[i+1] = tokens[i+1].trim();
			splitAt = tokens[i+1].lastIndexOf(' ');
			if(splitAt == -1){
				splitAt = tokens[i+1].length();
			}
			Sort sort = new AtomType(tokens[i+1].substring(0, splitAt).trim());
			tokens[i+1] = tokens[i + 1].substring(splitAt);
			// A name declared again keeps its index and takes the new sort.
			int index = vars.containsKey(name) ? vars.get(name).getFirst() : vars.size();
			vars.put(name, new Pair<Integer, Sort>(index, sort));
		}
	}
	
	/** finishes after the TRS closing parenthesis ')'  */
	public Pair<TRS, String> parseTRS(String string) throws UnsupportedTRSException{
		List<Rule> rules = new LinkedList<Rule>();
		Rule newRule;
		Set<Variable> varSet;
		string = string.trim();
		if(string.startsWith(")")){
			return new Pair<>(new TRS(), string);
		}
		String[] tokens = string.split("->");
		String token;
		for(int i = 0; i < tokens.length; i++){
			// A fresh set per rule, shared by the rule's left and right sides.
			varSet = new HashSet<Variable>();
			token = tokens[i];
			Pair<Term,String> l = parseTerm(token, varSet);
			if(l.getSecond().trim().length() > 0){
				throw new RuntimeException("Could not parse left hand side term!");
			}

			token = tokens[i+1];
			Pair<Term,String> r = parseTerm(token, varSet);
			tokens[i+1] = r.getSecond().trim();
			newRule = new Rule(l.getFirst(), r.getFirst());
			newRule.getSort();
			rules.add(newRule);
			
			// Once a right side is followed by ')' or nothing, the remaining pieces are joined
			// back with their arrows, so text after the rules section, such as later sections, is
			// returned intact.
			if(tokens[i+1].isEmpty() || (tokens[i+1].charAt(0) == ')'))
			{	//handle .. -> ..)
				String rest = tokens[i+1];
				for(int j = i+2; j < tokens.length; j++){
					rest = rest.concat(" ->" + tokens[j]);
				}
				tokens[tokens.length-1] = rest;
				break;
			}
		}
		return new Pair<> (new TRS(rules), tokens[tokens.length-1]);
	}

	/** expects a variable set to detect non-linear TRS */
	public Pair<Term, String> parseTerm(String string, Set<Variable> varSet) throws UnsupportedTRSException{
		if(string == null){
			throw new RuntimeException("Term not parsable!");
		}
		
		List<Term> args = new LinkedList<Term>();
		Matcher matcherId = idPattern.matcher(string);
        if(!matcherId.find()) 
        	throw new RuntimeException("Term not parsable!");
    	String name = matcherId.group();
		string = string.substring(matcherId.end()).trim();
		
		if(myStartsWith(string, '(')){			
			Pair<Term, String> resultTerm;
			string = string.substring(1);
			// Arguments are read until a ')' is next; if the text runs out first, the recursive
			// call finds no identifier and throws "Term not parsable!".
			while(!myStartsWith(string, ')')){					
				resultTerm = parseTerm(string, varSet);				
				args.add(resultTerm.getFirst());
				string = resultTerm.getSecond().trim();
			}									
			FunSymbol f = sig.getSortedFunForced(name, args.size());
			string = string.substring(1);
			try {
				return new Pair<Term, String>(new FunTerm(f, args), string);
			} catch(WronglyTypedTerm e){
				throw new RuntimeException(e);
			}			
		}
		else if(vars.containsKey(name)){
			Variable v = new Variable((vars.get(name)).getFirst());
			if(!varSet.add(v)){
				throw new UnsupportedTRSException();
			}
			return new Pair<Term, String>(v, string);
		}
		else{
			FunSymbol f = sig.tryGetConstant(name);
			if(f == null){
				int id = vars.size();
				vars.put(name, new Pair<Integer,Sort>(id, NeutralType.getType()));
				Variable v = new Variable(id);
				if(!varSet.add(v)){
					throw new UnsupportedTRSException();
				}
				return new Pair<Term, String>(v, string);
			}
			else{
				try {
					return new Pair<Term, String>(new FunTerm(f), string);
				} catch(WronglyTypedTerm e){
					throw new RuntimeException(e);
				}	
			}			
		}
	}
	
	/**
	 * Like startsWith for one character, but false on an empty string instead of needing a
	 * separate length check.
	 */
	private boolean myStartsWith(String string, char c) {
		if(!string.isEmpty() && string.charAt(0) == c){
			return true;
		} else {
			return false;
		}
	}

	
	public Signature getSignature() {
		return sig;
	}

	public SignatureGenerator getSignatureGenerator() {
		return sigGen;
	}

	public List<TRS> getTRSs(){
		return trss;
	}

	/**
	 * Returns the live table, so later parses on this parser show up in the caller's map.
	 */
	public HashMap<String,Pair<Integer,Sort>> getVars() {
		return vars;
	}
	
	public Formula getFormula(){
		return formula;
	}
	
}
