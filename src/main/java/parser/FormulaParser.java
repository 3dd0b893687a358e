/*
 * Turns a formula string into a Formula tree by recursive descent: each step takes the unread text
 * and returns a Pair of what it built and the text still left. parseFormula resets the per-parse
 * state and starts parseFormulaHelper. That method reads quantifiers, negation, indexed formulas,
 * named properties and binary relations between terms or names, and hands any following &, |, =>
 * or <=> to getLogicalFormula. Properties that take a relation argument read it with getFormula2,
 * which builds term-free relation formulas the same way. Each term or name gets an integer id
 * through registerInTermVarMap or, for quantified names, TermVarMap directly; the names and
 * indices seen are collected for getTermVars and getIndices.
 */
package parser;

import decision.TermVarMap;
import decision.UnsupportedTRSException;

import formulas.And;
import formulas.BinaryRelation;
import formulas.Com;
import formulas.CrAll;
import formulas.CrT;
import formulas.DiaAll;
import formulas.DiaT;
import formulas.Exists;
import formulas.Fin;
import formulas.Forall;
import formulas.Formula;
import formulas.GCom;
import formulas.GCrAll;
import formulas.GDiaAll;
import formulas.GLCom;
import formulas.GNfpAll;
import formulas.GScrAll;
import formulas.GUnAll;
import formulas.GUnc;
import formulas.GWcrAll;
import formulas.Iff;
import formulas.Implication;
import formulas.Indexed;
import formulas.LCom;
import formulas.NF;
import formulas.NfpAll;
import formulas.NfpT;
import formulas.Not;
import formulas.Or;
import formulas.RelationType;
import formulas.ScrAll;
import formulas.ScrT;
import formulas.SnAll;
import formulas.SnT;
import formulas.UnAll;
import formulas.UnT;
import formulas.Unc;
import formulas.WcrAll;
import formulas.WcrT;
import formulas.WnAll;
import formulas.WnT;

import funs.FunSymbol;
import funs.Signature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import main.Pair;

import trss.FunTerm;
import trss.Term;
import trss.WronglyTypedTerm;

/**
 * Parser for formulas over binary relations and elementary properties of ARSs/TRSs.
 */
public class FormulaParser {
    /**
     * Maps each name visible at the current point of the parse to its id; quantifiers overwrite
     * the entries for their bound names and restore the outer ones when their scope ends.
     */
    private HashMap<String, Integer> termVars;
    /**
     * Every name given an id during the current parse, bound or free; unlike termVars it is never
     * shrunk when a scope ends.
     */
    private Set<String> allTermVars;
    /**
     * Every index read in a [..] prefix or a (G)Com/(G)LCom list during the current parse;
     * repeated indices appear once since it is a set.
     */
    private Set<Integer> indices;

    /**
     * Used to tell function symbols and constants apart from plain names when reading terms.
     */
    private final Signature signature;

    /**
     * Matches a run of name characters directly followed by '(', which marks the start of a
     * function application such as f(x).
     */
    private final Pattern termPattern;
    /**
     * Matches a run of name characters, meaning characters other than the brackets, angle
     * brackets, connective and relation symbols, '=', ',', '#' and whitespace listed in the
     * pattern.
     */
    private final Pattern idPattern;
    /**
     * Matches the decimal digits at the very start of the text, used for indices.
     */
    private final Pattern numPattern;
    /**
     * Matches a name wrapped in parentheses, as in SN(t).
     */
    private final Pattern parenthID;

    /**
     * Relation used by diamond, Gdiamond, Fin, (G)UN and (G)SCR when their argument list gives
     * none.
     */
    private final Formula stdRel;

    /**
     * Unicode spellings accepted beside the ASCII forms forall, exists, &, |, =>, <=> and ~.
     */
    private static final String forall = "\u2200";
    private static final String exists = "\u2203";
    private static final String and = "\u2227";
    private static final String or = "\u2228";
    private static final String implies = "\u21d2";
    private static final String iff = "\u21d4";
    private static final String not = "\u00ac";
    /**
     * Unicode relation symbols; parseRelation also accepts ASCII spellings such as -> and <- for
     * them.
     */
    private static final String rRel = "\u2192";
    private static final String rRelInv = "\u2190";
    private static final String rPar = "\u21fb";
    private static final String rParInv = "\u21fa";
    private static final String join = "\u2193";
    private static final String meet = "\u2191";
    private static final String conv = "\u2194";
    private static final String eps = "\u03b5";
    /**
     * Two characters long, which is why the Unicode forms built on it need larger offsets in
     * parseRelation than the matching eps forms.
     */
    private static final String beps = "\u2304\u03b5";

    /**
     * Compiles the patterns once; the three state collections set here are replaced again on every
     * parseFormula call.
     */
    public FormulaParser(Signature signature) {
        this.signature = signature;
        this.termVars = new HashMap<>();
        this.allTermVars = new HashSet<>();
        this.indices = new HashSet<>();

        // We distinguish two different kinds of ids, defined by the following patterns.
        this.termPattern = Pattern.compile("[^([" + "(][)]<>" + forall + exists + and + or + implies
                + not + rRel + rRelInv + rPar + rParInv + join + meet + conv + eps + beps
                + "=,#\\s" + ")]+[(]");
        this.idPattern = Pattern.compile("[^([" + "(][)]<>" + forall + exists + and + or + implies
                + not + rRel + rRelInv + rPar + rParInv + join + meet + conv + eps + beps
                + "=,#\\s" + ")]+");
        this.numPattern = Pattern.compile("^[\\d]+");
        this.parenthID = Pattern.compile("[(][^([" + "(][)]<>" + forall + exists + and + or + implies
                + not + rRel + rRelInv + rPar + rParInv + join + meet + conv + eps + beps
                + "=,#\\s" + ")]+[)]");

        this.stdRel = new BinaryRelation();
    }

    /**
     * Fresh termVars, allTermVars and indices make getTermVars and getIndices reflect only this
     * formula.
     */
    public Formula parseFormula(String string) {
        this.termVars = new HashMap<>();
        this.allTermVars = new HashSet<>();
        this.indices = new HashSet<>();

        // Unbound, so top-level connectives are read too.
        Pair<Formula, String> result = parseFormulaHelper(string, false);

        // Any unread text means the input did not form one formula; for example "(x -> y))" leaves
        // ")" and is rejected here.
        if (result.getSecond().length() > 0) {
            throw new RuntimeException("Formula not parsable!");
        }

        return result.getFirst();
    }

    /**
     * This method parses exactly one relation.
     *
     * @param string    String starting with a relation symbol, followed by the remaining string.
     * @return          Pair with the parsed relation type and remaining string.
     */
    private Pair<RelationType, String> parseRelation(String string) {
        RelationType relType;
        // The default offset 3 is the length of each three-character spelling, such as "->*" or
        // "<-!", and of the Unicode forms rRel+eps+"+" and rRel+beps; other branches set it
        // explicitly.
        int offset = 3;
        string = string.trim();

        // Order matters: each spelling is tested before any shorter spelling that is its prefix,
        // e.g. "<->*" before "<->" before "<-", and "->e+" before "->e" before "->"; reversing
        // them would cut a longer symbol short and leave its tail unread.
        if (string.startsWith("<->*")) {
            relType = RelationType.Conv;
            offset = 4;
        } else if (string.startsWith(conv + "*")) {
            relType = RelationType.Conv;
            offset = 2;
        } else if (string.startsWith("<->")) {
            relType = RelationType.SmallConv;
        } else if (string.startsWith(conv)) {
            relType = RelationType.SmallConv;
            offset = 1;
        } else if (string.startsWith("->*")) {
            relType = RelationType.RStar;
        } else if (string.startsWith(rRel + "*")) {
            relType = RelationType.RStar;
            offset = 2;
        } else if (string.startsWith("->+")) {
            relType = RelationType.RPlus;
        } else if (string.startsWith(rRel + "+")) {
            relType = RelationType.RPlus;
            offset = 2;
        } else if (string.startsWith("->!")) {
            relType = RelationType.ToNF;
        } else if (string.startsWith(rRel + "!")) {
            relType = RelationType.ToNF;
            offset = 2;
        } else if (string.startsWith("-||->")) {
            relType = RelationType.RPar;
            offset = 5;
        } else if (string.startsWith(rPar)) {
            relType = RelationType.RPar;
            offset = 1;
        } else if (string.startsWith("->e+")) {
            relType = RelationType.REpsPlus;
            offset = 4;
        } else if (string.startsWith(rRel + eps + "+")) {
            // rRel, eps and "+" make three characters, so the default offset applies.
            relType = RelationType.REpsPlus;
        } else if (string.startsWith("->be+")) {
            relType = RelationType.RBEpsPlus;
            offset = 5;
        } else if (string.startsWith(rRel + beps + "+")) {
            relType = RelationType.RBEpsPlus;
            offset = 4;
        } else if (string.startsWith("->e*")) {
            relType = RelationType.REpsStar;
            offset = 4;
        } else if (string.startsWith(rRel + eps + "*")) {
            relType = RelationType.REpsStar;
        } else if (string.startsWith("->be*")) {
            relType = RelationType.RBEpsStar;
            offset = 5;
        } else if (string.startsWith(rRel + beps + "*")) {
            relType = RelationType.RBEpsStar;
            offset = 4;
        } else if (string.startsWith("->e")) {
            relType = RelationType.REps;
        } else if (string.startsWith(rRel + eps)) {
            relType = RelationType.REps;
            offset = 2;
        }else if (string.startsWith("->be")) {
            relType = RelationType.RBEps;
            offset = 4;
        } else if (string.startsWith(rRel + beps)) {
            relType = RelationType.RBEps;
        } else if (string.startsWith("->=")) {
            relType = RelationType.ROp;
        } else if (string.startsWith(rRel + "=")) {
            relType = RelationType.ROp;
            offset = 2;
        } else if (string.startsWith("->")) {
            relType = RelationType.RRel;
            offset = 2;
        } else if (string.startsWith(rRel)) {
            relType = RelationType.RRel;
            offset = 1;
        } else if (string.startsWith("*<-")) {
            relType = RelationType.RStarInv;
        } else if (string.startsWith("*" + rRelInv)) {
            relType = RelationType.RStarInv;
            offset = 2;
        } else if (string.startsWith("+<-")) {
            relType = RelationType.RPlusInv;
        } else if (string.startsWith("+" + rRelInv)) {
            relType = RelationType.RPlusInv;
            offset = 2;
        } else if (string.startsWith("<-!")) {
            relType = RelationType.ToNFInv;
        } else if (string.startsWith(rRelInv + "!")) {
            relType = RelationType.ToNFInv;
            offset = 2;
        } else if (string.startsWith("!<-")) {
            relType = RelationType.ToNFInv;
        } else if (string.startsWith("!" + rRelInv)) {
            relType = RelationType.ToNFInv;
            offset = 2;
        } else if (string.startsWith("<-||-")) {
            relType = RelationType.RParInv;
            offset = 5;
        } else if (string.startsWith(rParInv)) {
            relType = RelationType.RParInv;
            offset = 1;
        } else if (string.startsWith("*e<-")) {
            relType = RelationType.REpsStarInv;
            offset = 4;
        } else if (string.startsWith("*" + eps + rRelInv)) {
            relType = RelationType.REpsStarInv;
        } else if (string.startsWith("*be<-")) {
            relType = RelationType.RBEpsStarInv;
            offset = 5;
        } else if (string.startsWith("*" + beps + rRelInv)) {
            relType = RelationType.RBEpsStarInv;
            offset = 4;
        } else if (string.startsWith("+e<-")) {
            relType = RelationType.REpsPlusInv;
            offset = 4;
        } else if (string.startsWith("+" + eps + rRelInv)) {
            relType = RelationType.REpsPlusInv;
        } else if (string.startsWith("+be<-")) {
            relType = RelationType.RBEpsPlusInv;
            offset = 5;
        } else if (string.startsWith("+" + beps + rRelInv)) {
            relType = RelationType.RBEpsPlusInv;
            offset = 4;
        } else if (string.startsWith("e<-")) {
            relType = RelationType.REpsInv;
        } else if (string.startsWith(eps + rRelInv)) {
            relType = RelationType.REpsInv;
            offset = 2;
        } else if (string.startsWith("be<-")) {
            relType = RelationType.RBEpsInv;
            offset = 4;
        } else if (string.startsWith(beps + rRelInv)) {
            relType = RelationType.RBEpsInv;
        } else if (string.startsWith("=<-")) {
            relType = RelationType.ROpInv;
        } else if (string.startsWith("=" + rRelInv)) {
            relType = RelationType.ROpInv;
            offset = 2;
        } else if (string.startsWith("<-")) {
            relType = RelationType.RRelInv;
            offset = 2;
        } else if (string.startsWith(rRelInv)) {
            relType = RelationType.RRelInv;
            offset = 1;
        } else if (string.startsWith("join")) {
            relType = RelationType.Join;
            offset = 4;
        } else if (string.startsWith(join)) {
            relType = RelationType.Join;
            offset = 1;
        } else if (string.startsWith("meet")) {
            relType = RelationType.Meet;
            offset = 4;
        } else if (string.startsWith(meet)) {
            relType = RelationType.Meet;
            offset = 1;
        } else if (myStartsWith(string, '=')) {
            relType = RelationType.Eq;
            offset = 1;
        } else {
            throw new RuntimeException("Formula not parsable (invalid relation)!");
        }

        // The remainder is not trimmed; callers trim before reading further. Example: "->* y"
        // gives RStar and " y".
        return new Pair<>(relType, string.substring(offset));
    }

    /**
     * Reads a formula built only from relation symbols, negation, index prefixes and parentheses,
     * without terms or names, as used for property arguments like diamond(->). With bound set it
     * stops after one operand; otherwise it also reads following connectives through
     * getLogicalFormula.
     */
    private Pair<Formula, String> getFormula2(String string, boolean bound) {
        Formula formula;
        string = string.trim();

        if (string.isEmpty()) {
            throw new RuntimeException("Inner binary relation not parsable!");
        } else if (string.charAt(0) == '~' || string.startsWith(not)) {
                Pair<Formula, String> subResult = getFormula2(string.substring(1), true);
                formula = new Not(subResult.getFirst());
                string = subResult.getSecond();
        } else if (string.charAt(0) == '[') {
            // Indices prefix one bound operand, e.g. "[1,2]->" gives an Indexed relation carrying
            // [1, 2].
            Pair<List<Integer>, String> indices = parseIndices(string.substring(1));
            Pair<Formula, String> subResult = getFormula2(indices.getSecond(), true);
            formula = new Indexed(subResult.getFirst(), indices.getFirst());
            string = subResult.getSecond();
        } else if (string.charAt(0) == '(') {
            Pair<Formula, String> subResult = getFormula2(string.substring(1), false);
            formula = subResult.getFirst();
            string = subResult.getSecond();
            if (!myStartsWith(string, ')')) {
                throw new RuntimeException("Missing closing parenthesis!");
            }
            string = string.substring(1);
        } else {
            // Anything else must be a relation symbol; parseRelation throws if it is not.
            Pair<RelationType,String> relType = parseRelation(string);
            formula = new BinaryRelation(relType.getFirst(), -2, null, -1, null);    // use two special constants not representing terms
            string = relType.getSecond();
        }

        if (bound) {
            return new Pair<Formula, String>(formula, string);
        } else {
            // Connectives are parsed with getFormula2 itself as the operand reader, so the result
            // never contains terms or names.
            return getLogicalFormula(formula, string, 3, this::getFormula2);
        }
    }

    /**
     * Folds a first operand with following binary connectives by precedence: level 0 is &
     * (tightest), 1 is |, 2 is =>, 3 is <=>. The level argument caps which connectives may be
     * consumed, so a recursive call for an operand of a level-k connective takes only connectives
     * of level k or tighter. getFormulaFun reads each further operand in bound form; the result is
     * the combined formula and the trimmed text after it.
     */
    private Pair<Formula, String> getLogicalFormula(Formula formula, String string, int level, BiFunction<String, Boolean, Pair<Formula, String>> getFormulaFun) {
        string = string.trim();
        Formula f1 = formula;

        int currentLevel;
        List<Formula> subformulas = new LinkedList<>();
        subformulas.add(formula);
        int offset;
        boolean matched;
        Function<List<Formula>, Formula> constructor = null;

        // Levels are tried in rising order, so tighter connectives are folded into the current
        // operand before looser ones combine it.
        for (currentLevel = 0; currentLevel <= level; currentLevel++) {
            matched = false;
            offset = 1;
            switch (currentLevel) {
                case 0:
                    if (myStartsWith(string, '&') || string.startsWith(and)) {
                        constructor = And::new;
                        matched = true;
                    }
                    break;
                case 1:
                    if (myStartsWith(string, '|') || string.startsWith(or)) {
                        constructor = Or::new;
                        matched = true;
                    }
                    break;
                case 2:
                    if (string.startsWith("=>")) {
                        constructor = l -> new Implication(l.get(0), l.get(1));
                        matched = true;
                        offset = 2;
                    } else if (string.startsWith(implies)) {
                        constructor = l -> new Implication(l.get(0), l.get(1));
                        matched = true;
                    }
                    break;
                case 3:
                    if (string.startsWith("<=>")) {
                        constructor = l -> new Iff(l.get(0), l.get(1));
                        matched = true;
                        offset = 3;
                    } else if (string.startsWith(iff)) {
                        constructor = l -> new Iff(l.get(0), l.get(1));
                        matched = true;
                    }
                    break;
                default:
                    throw new RuntimeException("Illegal level (" + currentLevel + ") in FormulaParser.getLogicalFormula!");
            }

            if (matched) {
                // The right operand first absorbs connectives of the same or tighter level, which
                // makes chains nest to the right: "a & b & c" gives And(a, And(b, c)) and "a => b
                // => c" gives Implication(a, Implication(b, c)).
                Pair<Formula, String> subResult = getFormulaFun.apply(string.substring(offset), true);
                // Example "a | b & c": level 0 sees '|' and does not match; level 1 matches, reads
                // b, and this call at level 1 folds "& c" at level 0, so the result is Or(a,
                // And(b, c)). For "a & b | c" the level 0 match stops at '|', and level 1 then
                // gives Or(And(a, b), c).
                subResult = getLogicalFormula(subResult.getFirst(), subResult.getSecond(), currentLevel, getFormulaFun);
                subformulas.add(subResult.getFirst());
                string = subResult.getSecond().trim();

                // Implication and Iff read only the first two entries and And and Or take the
                // whole list, which here always holds exactly two formulas.
                f1 = constructor.apply(subformulas);
                // The combined formula becomes the left operand for any looser connective found at
                // a later level.
                subformulas = new ArrayList<>(2);
                subformulas.add(f1);
            }
        }

        return new Pair<Formula, String>(f1, string);
    }

    /**
     * Helper method for the parsing of formulas.
     *
     * @param  string    As input, the method gets a first-order formula, top-level brackets are expected to be removed.
     * @param  bound    value indicating whether only a single subformula is parsed, without following logical connectives.
     * @return       Pair of a formula representing the input string, and the remaining string.
     * @throws  RuntimeException with the respective error descriptions, if string is not a formula
     */
    protected Pair<Formula, String> parseFormulaHelper(String string, boolean bound) {
        // Dispatches on the first token after trimming. The order of prefix tests matters: "UNC"
        // comes before "UN", "GUNC" before "GUN" and "NFP" before "NF". Any text starting with
        // forall, exists or a property keyword is read as that keyword, so such text cannot serve
        // as the left name of a relation atom.
        Formula formula;
        string = string.trim();

        if (string.isEmpty()) {
            throw new RuntimeException("Formula not parsable!");
        } else if (string.charAt(0) == '(') {
            Pair<Formula, String> result = parseFormulaHelper(string.substring(1), false);

            formula = result.getFirst();
            string = result.getSecond();

            if (!myStartsWith(string, ')')) {
                throw new RuntimeException("Missing closing parenthesis!");
            }
            string = string.substring(1);
        } else if (string.charAt(0) == '~' || string.startsWith(not)) {
                Pair<Formula, String> result = parseFormulaHelper(string.substring(1), true);
                formula = new Not(result.getFirst());
                string = result.getSecond();
        } else if (string.charAt(0) == '[') {
            Pair<List<Integer>, String> indices = parseIndices(string.substring(1));
            Pair<Formula, String> result = parseFormulaHelper(indices.getSecond(), true);

            formula = new Indexed(result.getFirst(), indices.getFirst());
            string = result.getSecond();
        } else if (string.startsWith("forall") || string.startsWith(forall)) {
            int offset = string.startsWith("forall") ? "forall".length() : forall.length();
            // Copy of the outer scope, taken before the bound names are registered and used to
            // restore shadowed names afterwards.
            HashMap<String, Integer> outerTermVars = new HashMap<>(this.termVars);
            Pair<Pair<List<Integer>, Set<String>>,String> result = parseQuantifiedIDs(string.substring(offset));
            string = result.getSecond();

            Pair<Formula, String> pairFormula = parseFormulaHelper(string, true);
            formula = new Forall(pairFormula.getFirst(), result.getFirst().getFirst());
            string = pairFormula.getSecond();

            // Once the scope ends, a bound name gets back the id it had outside, if any.
            // allTermVars keeps the name.
            for (String s: result.getFirst().getSecond()) { //restore bound term vars
                this.termVars.remove(s);
                if (outerTermVars.containsKey(s)) {
                    this.termVars.put(s, outerTermVars.get(s));
                }
            }
        } else if (string.startsWith("exists") || string.startsWith(exists)) {
            int offset = string.startsWith("exists") ? "exists".length() : exists.length();
            HashMap<String, Integer> outerTermVars = new HashMap<>(this.termVars);
            Pair<Pair<List<Integer>, Set<String>>,String> result = parseQuantifiedIDs(string.substring(offset));
            string = result.getSecond();

            Pair<Formula, String> pairFormula = parseFormulaHelper(string, true);
            formula = new Exists(pairFormula.getFirst(), result.getFirst().getFirst());
            string = pairFormula.getSecond();

            for (String s: result.getFirst().getSecond()) { //restore bound term vars
                this.termVars.remove(s);
                if (outerTermVars.containsKey(s)) {
                    this.termVars.put(s, outerTermVars.get(s));
                }
            }
        } else if (string.startsWith("SN")) {
            try {
                Pair<Integer, String> resultID = parseParenthID(string.substring("SN".length()));
                formula = new SnT(resultID.getFirst());
                string = resultID.getSecond();
            } catch (RuntimeException e) {
                formula = new SnAll();
                string = string.substring("SN".length());
            }
        } else if (string.startsWith("WN")) {
            try {
                Pair<Integer, String> resultID = parseParenthID(string.substring("WN".length()));
                formula = new WnT(resultID.getFirst());
                string = resultID.getSecond();
            } catch (RuntimeException e) {
                formula = new WnAll();
                string = string.substring("WN".length());
            }
        } else if (string.startsWith("CR")) {
            try {
                Pair<Integer, String> resultID = parseParenthID(string.substring("CR".length()));
                formula = new CrT(resultID.getFirst());
                string = resultID.getSecond();
            } catch (RuntimeException e) {
                formula = new CrAll();
                string = string.substring("CR".length());
            }
        } else if (string.startsWith("WCR")) {
            try {
                Pair<Integer, String> resultID = parseParenthID(string.substring("WCR".length()));
                formula = new WcrT(resultID.getFirst());
                string = resultID.getSecond();
            } catch (RuntimeException e) {
                formula = new WcrAll();
                string = string.substring("WCR".length());
            }
        } else if (string.startsWith("SCR")) {
            // SCR and the other properties read through parseRestrictedRelAndID take an optional
            // relation and name, as in SCR(->, t); a missing name selects ScrAll and a present one
            // ScrT for that name's id.
            Pair<Pair<BinaryRelation, Integer>, String> result = parseRestrictedRelAndID(string.substring("SCR".length()));
            BinaryRelation rel = result.getFirst().getFirst();
            Integer id = result.getFirst().getSecond();
            string = result.getSecond();

            if (id == null) {
                formula = new ScrAll(rel);
            } else {
                formula = new ScrT(rel, id);
            }
        } else if (string.startsWith("UNC")) {
            formula = new Unc();
            string = string.substring("UNC".length());
        } else if (string.startsWith("UN")) {
            Pair<Pair<BinaryRelation, Integer>, String> result = parseRestrictedRelAndID(string.substring("UN".length()));
            BinaryRelation rel = result.getFirst().getFirst();
            Integer id = result.getFirst().getSecond();
            string = result.getSecond();

            if (id == null) {
                formula = new UnAll(rel);
            } else {
                formula = new UnT(rel, id);
            }
        } else if (string.startsWith("NFP")) {
            try {
                Pair<Integer, String> resultID = parseParenthID(string.substring("NFP".length()));
                formula = new NfpT(resultID.getFirst());
                string = resultID.getSecond();
            } catch (RuntimeException e) {
                formula = new NfpAll();
                string = string.substring("NFP".length());
            }
        } else if (string.startsWith("GCR")) {
            formula = new GCrAll();
            string = string.substring("GCR".length());
        } else if (string.startsWith("GWCR")) {
            formula = new GWcrAll();
            string = string.substring("GWCR".length());
        } else if (string.startsWith("GSCR")) {
            Pair<Pair<BinaryRelation, Integer>, String> result = parseRestrictedRelAndID(string.substring("GSCR".length()));
            if (result.getFirst().getSecond() != null) {
                throw new RuntimeException("There is no term variant for GSCR, since it is equal to SCR there!");
            }
            BinaryRelation rel = result.getFirst().getFirst();

            formula= new GScrAll(rel);
            string = result.getSecond();
        } else if (string.startsWith("GUNC")) {
            formula = new GUnc();
            string = string.substring("GUNC".length());
        } else if (string.startsWith("GUN")) {
            Pair<Pair<BinaryRelation, Integer>, String> result = parseRestrictedRelAndID(string.substring("GUN".length()));
            if (result.getFirst().getSecond() != null) {
                throw new RuntimeException("There is no term variant for GUN, since it is equal to UN there!");
            }
            BinaryRelation rel = result.getFirst().getFirst();
            formula= new GUnAll(rel);
            string = result.getSecond();
        } else if (string.startsWith("GNFP")) {
            formula = new GNfpAll();
            string = string.substring("GNFP".length());
        } else if (string.startsWith("NF")) {
            try {
                Pair<Integer, String> resultID = parseParenthID(string.substring("NF".length()));
                formula = new NF(resultID.getFirst());
                string = resultID.getSecond();
            } catch (RuntimeException e) {
                throw new RuntimeException("Missing paretheses for NF!");
            }
        } else if (string.startsWith("diamond")) {
            Pair<Pair<Formula, Integer>, String> result = parseRelAndID(string.substring("diamond".length()));
            Formula rel = result.getFirst().getFirst();
            Integer id = result.getFirst().getSecond();
            string = result.getSecond();

            if (id == null) {
                formula = new DiaAll(rel);
            } else {
                formula = new DiaT(rel, id);
            }
        } else if (string.startsWith("Gdiamond")) {
            Pair<Pair<Formula,Integer>, String> result = parseRelAndID(string.substring("Gdiamond".length()));
            if (result.getFirst().getSecond() != null) {
                throw new RuntimeException("There is no term variant for Gdiamond, since it is equal to diamond there!");
            }
            Formula rel = result.getFirst().getFirst();
            formula = new GDiaAll(rel);
            string = result.getSecond();
        } else if (string.startsWith("Fin")) {
            Pair<Pair<Formula, Integer>, String> result = parseRelAndID(string.substring("Fin".length()));
            Formula rel = result.getFirst().getFirst();
            Integer id = result.getFirst().getSecond();
            string = result.getSecond();

            if (id == null) {
                throw new RuntimeException("Missing id for Fin!");
            } else {
                formula = new Fin(rel, id);
            }
        } else if (string.startsWith("Com")) {
            Pair<Pair<List<Integer>,List<Integer>>,String> result = parseIndexLists(string.substring("Com".length()));
            List<Integer> indices1 = result.getFirst().getFirst();
            List<Integer> indices2 = result.getFirst().getSecond();
            string = result.getSecond();

            formula = new Com(indices1, indices2);
        } else if (string.startsWith("LCom")) {
            Pair<Pair<List<Integer>,List<Integer>>,String> result = parseIndexLists(string.substring("LCom".length()));
            List<Integer> indices1 = result.getFirst().getFirst();
            List<Integer> indices2 = result.getFirst().getSecond();
            string = result.getSecond();

            formula = new LCom(indices1, indices2);
        } else if (string.startsWith("GCom")) {
            Pair<Pair<List<Integer>,List<Integer>>,String> result = parseIndexLists(string.substring("GCom".length()));
            List<Integer> indices1 = result.getFirst().getFirst();
            List<Integer> indices2 = result.getFirst().getSecond();
            string = result.getSecond();

            formula = new GCom(indices1, indices2);
        } else if (string.startsWith("GLCom")) {
            Pair<Pair<List<Integer>,List<Integer>>,String> result = parseIndexLists(string.substring("GLCom".length()));
            List<Integer> indices1 = result.getFirst().getFirst();
            List<Integer> indices2 = result.getFirst().getSecond();
            string = result.getSecond();

            formula = new GLCom(indices1, indices2);
        } else {
            // then we have a binary relation
            Integer id1 = null;
            // Relation atom: a left side, a relation symbol and a right side, where each side is a
            // term (a function application or a signature constant) or else a plain name.
            Integer id2 = null;
            Term term1 = null;
            Term term2 = null;

            // try to parse terms
            Pair<Integer, Pair<Term, String>> terms = parseTerm(string);
            // parseTerm returns null when the text does not start with a term, leaving string
            // untouched.
            if (terms != null) {
                id1 = terms.getFirst();
                term1 = terms.getSecond().getFirst();
                string = terms.getSecond().getSecond();
            } else { // else we take ID of TRS from TermVarMap
                // A plain name gets its id from registerInTermVarMap, so a name bound by an
                // enclosing quantifier resolves to the quantifier's id.
                Pair<Pair<Integer, String>, String> resultID1 = parseID(string);
                id1 = resultID1.getFirst().getFirst();
                string = resultID1.getSecond();
            }

            // Example "f(x) ->* y": the left side is the term f(x), the relation is RStar, and y
            // becomes a plain name unless it is a constant of the signature.
            Pair<RelationType, String> rel = parseRelation(string);
            RelationType relType = rel.getFirst();
            string = rel.getSecond();

            // try to parse terms
            terms = parseTerm(string);
            if (terms != null) {
                id2 = terms.getFirst();
                term2= terms.getSecond().getFirst();
                string = terms.getSecond().getSecond();
            } else {
                Pair<Pair<Integer, String>, String> resultID2 = parseID(string);
                id2 = resultID2.getFirst().getFirst();
                string = resultID2.getSecond();
            }

            // term1 and term2 stay null for plain names, while the ids are set on both paths.
            formula = new BinaryRelation(relType, id1, term1,id2, term2);
        }

        // Only unbound calls go on to connectives; bound calls leave them to the caller.
        if (!bound && !string.trim().isEmpty()) {
            return getLogicalFormula(formula, string, 3, this::parseFormulaHelper);
        } else {
            return new Pair<Formula, String>(formula, string);
        }
    }

    /**
     * Tries to read a term at the start of the text. A name directly followed by '(' is handed to
     * the term Parser, and a bare name that is a nullary symbol of the signature becomes a FunTerm
     * constant. A name the signature rejects yields null. On success the term's printed form is
     * registered as a name, so terms printed alike share one id within a scope.
     */
    private Pair<Integer, Pair<Term, String>> parseTerm(String string) {
        Pair<Term, String> result = null;
        string = string.trim();
        Matcher matcherTerm = this.termPattern.matcher(string);
        Matcher matcherConstant = this.idPattern.matcher(string);

        // find() may locate an application further on, e.g. in "x -> f(y)"; only a match at
        // position 0 counts.
        if (matcherTerm.find() && matcherTerm.start() == 0) {
            Parser termParser = new Parser(this.signature);
            try {
                // Errors of the term parser propagate, and UnsupportedTRSException is wrapped so
                // callers see a RuntimeException.
                result = termParser.parseTerm(string, new HashSet<>());
            } catch (UnsupportedTRSException e) {
                throw new RuntimeException(e);
            }
        } else if (matcherConstant.find() && matcherConstant.start() == 0) {
            String name = matcherConstant.group();
            FunSymbol f = null;

            try {
                f = this.signature.getFun(name);
                // A signature symbol of positive arity written without arguments is an error, not
                // a name.
                if (f.getArity() == 0) {
                    result = new Pair<Term, String>(new FunTerm(f), string.substring(matcherConstant.end()));
                } else {
                    throw new RuntimeException("The constant " + f + " used in the formula, occurs in the signature with arity " + f.getArity() + "!");
                }
            } catch (RuntimeException e) {
                // Only a name outside the signature is read as a plain name.
                if (f != null) {
                    throw e;
                }
            } catch (WronglyTypedTerm e) {
                e.printStackTrace();
            }
        }

        // null tells the caller to read a plain name instead.
        if (result == null) {
            return null;
        } else {
            //register in TermVarMap
            Integer id = this.registerInTermVarMap(result.getFirst().toString());

            return new Pair<Integer, Pair<Term, String>>(id, result);
        }
    }

    /**
     * Expects '(' directly at the start, without leading space, then two lists: the first ends at
     * ',' and the second at ')'. "Com(1)" fails because the second list finds no index.
     */
    private Pair<Pair<List<Integer>, List<Integer>>, String> parseIndexLists(String string) {
        if (!myStartsWith(string, '(')) {
            throw new RuntimeException("Missing index for (G)Com or (G)LCom!");
        }
        Pair<List<Integer>, String> indices1 = parseIndices2(string.substring(1));
        Pair<List<Integer>, String> indices2 = parseIndices2(indices1.getSecond());

        return new Pair<Pair<List<Integer>, List<Integer>>, String>(new Pair<List<Integer>, List<Integer>>(indices1.getFirst(),indices2.getFirst()), indices2.getSecond());
    }

    /**
     * Reads indices separated only by whitespace until a ',' or ')' and consumes that one
     * character, e.g. "1 2, 3)" gives [1, 2] and " 3)". Text that is neither a digit nor one of
     * these ends the loop with an error.
     */
    private Pair<List<Integer>, String> parseIndices2(String string) {
        string = string.trim();
        List<Integer> curIndices = new LinkedList<>();
        Matcher matcherId;

        do {
            matcherId = this.numPattern.matcher(string);

            if (!matcherId.find()) {
                if (curIndices.isEmpty()) {
                    throw new RuntimeException("Missing index for (G)Com or (G)LCom!");
                } else {
                    throw new RuntimeException("Missing closing parenthesis for indices!");
                }
            }

            // A digit run too long for int makes parseInt throw NumberFormatException.
            int index = Integer.parseInt(matcherId.group());
            string = string.substring(matcherId.end()).trim();

            curIndices.add(index);
        } while (!myStartsWith(string, ',') && !myStartsWith(string, ')'));

        // Also recorded for getIndices.
        indices.addAll(curIndices);
        return new Pair<List<Integer>, String>(curIndices, string.substring(1));
    }

    /**
     * Reads the indices of a '[' prefix up to ']', with an optional comma after each, e.g. "1, 2]
     * x" gives [1, 2] and " x"; an empty list or a missing ']' throws.
     */
    private Pair<List<Integer>, String> parseIndices(String string) {
        string = string.trim();
        List<Integer> curIndices = new LinkedList<>();
        Matcher matcherId;

        do {
            matcherId = this.numPattern.matcher(string);

            if (!matcherId.find()) {
                if (curIndices.isEmpty()) {
                    throw new RuntimeException("Missing index!");
                } else {
                    throw new RuntimeException("Missing closing bracket for indices!");
                }
            }

            int index = Integer.parseInt(matcherId.group());
            string = string.substring(matcherId.end()).trim();

            curIndices.add(index);

            if (myStartsWith(string, ',')) {
                string = string.substring(1).trim();
            }
        } while (!myStartsWith(string, ']'));

        indices.addAll(curIndices);
        return new Pair<List<Integer>, String>(curIndices, string.substring(1));
    }

    /**
     * Reads the first run of name characters and registers it, returning id, name and the text
     * after the match; since find() is not anchored, any characters before the match are dropped.
     */
    private Pair<Pair<Integer, String>, String> parseID(String string) {
        string = string.trim();
        Matcher matcherId = idPattern.matcher(string);
        int id;
        String name;

        if (!matcherId.find()) {
            throw new RuntimeException("Invalid formula!");
        }

        name = matcherId.group();
        id = this.registerInTermVarMap(name);

        return new Pair<Pair<Integer, String>, String>(new Pair<Integer, String>(id, name), string.substring(matcherId.end()));
    }

    // returns ID
    private int registerInTermVarMap(String name) {
        int id;

        // A name already in scope keeps its id, so repeated free occurrences, as in "x -> y & y ->
        // x", share ids; a new name gets a fresh one from TermVarMap and is recorded in both
        // collections.
        if (this.termVars.containsKey(name)) {
            id = this.termVars.get(name);
        } else {
            id = TermVarMap.addMapping(name);

            this.termVars.put(name, id);
            this.allTermVars.add(name);
        }

        return id;
    }

    /**
     * Reads "(name)" at the start and registers the name; it throws when the text does not start
     * with '(' or holds no parenthesized name, and callers use that to choose the all-terms
     * variant.
     */
    private Pair<Integer, String> parseParenthID(String string) {
        string = string.trim();
        Matcher matcherParenthID = this.parenthID.matcher(string);
        String name;

        if (myStartsWith(string, '(') && matcherParenthID.find()) {
            name = matcherParenthID.group();
            name = name.substring(1, name.length() - 1);
        } else {
            throw new RuntimeException("No parenthesized id!");
        }

        int id = registerInTermVarMap(name);

        return new Pair<Integer, String>(id, string.substring(matcherParenthID.end()));
    }

    private Pair<Pair<List<Integer>, Set<String>>, String> parseQuantifiedIDs(String string) {
        int id;
        List<Integer> newTermVars = new LinkedList<>();
        Set<String> termNames = new HashSet<>();

        // Splitting on every comma means tokens can also cut the text after the variable list; the
        // loop below glues those pieces back.
        String[] tokens = string.split(",");

        String name;
        // Each token but the last must start with a name; if text follows that name, the list ends
        // there and the remaining tokens are rejoined with commas. Example " x, y diamond(->, y)":
        // the tokens are " x", " y diamond(->" and " y)"; x stands alone, then y is followed by
        // text, so the rest is " diamond(->, y)".
        for (int i = 0; i < tokens.length-1; i++) {
            Pair<Pair<Integer, String>, String> resultID = parseID(tokens[i].trim());
            // Each quantified name gets a fresh id, like the last one below.
            name = resultID.getFirst().getSecond();
            id = TermVarMap.addMapping(name);
            termVars.put(name, id);
            newTermVars.add(id);
            termNames.add(name);
            string = resultID.getSecond();

            if (string.length() > 0) {
                for (int j = i+1; j < tokens.length; j++) {
                    string += "," + tokens[j];
                }

                return new Pair<Pair<List<Integer>, Set<String>>, String>(new Pair<List<Integer>, Set<String>>(newTermVars, termNames), string);
            }
        }

        // If the last token has the form of an ID, then also the last term will be added in the following.
        // If there is an error, then it is guaranteed that the last element
        // in the splitting of the input is an element in string now.
        // Then string is not parsable, and after the next step a runtime error will be thrown.

        int n = tokens.length;

        // Reached when every earlier token was a bare name, so the last token holds the final
        // bound name and then the quantified body.
        if (n > 0) {
            tokens[n - 1] = tokens[n - 1].trim();
            Matcher matcherId = idPattern.matcher(tokens[n - 1]);

            if (!matcherId.find()) {
                throw new RuntimeException("Term not parsable!");
            }

            id = TermVarMap.addMapping(matcherId.group());
            name = matcherId.group();

            termVars.put(name, id);
            allTermVars.add(name);

            newTermVars.add(id);
            termNames.add(name);

            // The text after the last name is the body for the caller to parse.
            string = tokens[n - 1].substring(matcherId.end());
        }

        return new Pair<Pair<List<Integer>, Set<String>>, String>(new Pair<List<Integer>, Set<String>>(newTermVars, termNames), string);
    }

    /**
     * Reads an optional argument list "(rel)", "(rel, name)" or "(name)" after a property keyword;
     * without '(' the result is stdRel, no id and the trimmed text. A failed relation read is
     * ignored so that a lone name can follow. The loop body runs at most once, since every path
     * ends in break or throw.
     */
    private Pair<Pair<Formula, Integer>, String> parseRelAndID(String string) {
        Formula rel = this.stdRel;
        Integer id = null;

        string = string.trim();

        if (myStartsWith(string, '(')) {
            while(true) {
                try {
                    string = string.substring(1);
                    // Unbound, so argument relations may use connectives, e.g. "(-> | <-)".
                    Pair<Formula, String> resultRel = getFormula2(string, false);

                    rel = resultRel.getFirst();
                    string = resultRel.getSecond().trim();

                    if (myStartsWith(string, ',')) {
                        string = string.substring(1).trim();
                    } else if (myStartsWith(string, ')')) {
                        string = string.substring(1).trim();
                        break;
                    } else {
                        throw new RuntimeException("Missing closing parenthesis after property argument!");
                    }
                } catch (Exception e) {}

                // Example "(t)": the relation read of "t)" throws and is dropped, then t is read
                // here, giving stdRel with t's id.
                try {
                    Pair<Pair<Integer, String>, String> resultId = parseID(string);
                    id = resultId.getFirst().getFirst();
                    string = resultId.getSecond().trim();
                } catch (Exception e) {}

                // After the optional name only ')' may follow.
                if (myStartsWith(string, ')')) {
                    string = string.substring(1).trim();
                    break;
                } else {
                    throw new RuntimeException("Missing closing parenthesis after property argument!");
                }
            }
        }

        return new Pair<Pair<Formula, Integer>, String>(new Pair<Formula, Integer>(rel, id), string);
    }

    /**
     * Like parseRelAndID, but the relation must be a BinaryRelation whose ofRestrictedType()
     * holds; otherwise it throws.
     */
    private Pair<Pair<BinaryRelation, Integer>, String> parseRestrictedRelAndID(String string) {
        Pair<Pair<Formula, Integer>, String> result = parseRelAndID(string);
        Formula rel = result.getFirst().getFirst();

        if (rel instanceof BinaryRelation) {
            BinaryRelation binRel = (BinaryRelation) rel;

            if (binRel.ofRestrictedType()) {
                return new Pair<>(new Pair<>(binRel, result.getFirst().getSecond()), result.getSecond());
            }
        }

        throw new RuntimeException("Only relations ->, -||->, ->e and ->be allowed for (G)UN and (G)SCR!");
    }

    /**
     * Compares the first character and returns false on empty text, where charAt(0) would throw.
     */
    private boolean myStartsWith(String string, char c) {
        if (string.isEmpty() || string.charAt(0) != c) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * The method should always be called right after calling the formula parser.
     *
     * @return  Set of the names of term variables appearing in the last parsed formula
     */
    public Set<String> getTermVars() {
        // Returns the live set, not a copy; the next parseFormula call installs a new set, so a
        // set returned earlier keeps the names of its own parse.
        return this.allTermVars;
    }

    /**
     * The function returns a Set of all indices appearing in the last parsed formula.
     *
     * @return  Set of indices appearing in the last parsed formula
     */
    public Set<Integer> getIndices() {
        // Also the live set; it holds the indices from [..] prefixes as well as from (G)Com and
        // (G)LCom lists.
        return this.indices;
    }

    /**
     * Static accessors for the Unicode spellings the parser accepts.
     */
    public static String getForall() {
        return forall;
    }

    public static String getExists() {
        return exists;
    }

    public static String getAnd() {
        return and;
    }

    public static String getOr() {
        return or;
    }

    public static String getImplies() {
        return implies;
    }

    public static String getIff() {
        return iff;
    }

    public static String getNot() {
        return not;
    }

    public static String getRRel() {
        return rRel;
    }

    public static String getRRelInv() {
        return rRelInv;
    }

    public static String getRPar() {
        return rPar;
    }

    public static String getRParInv() {
        return rParInv;
    }

    public static String getJoin() {
        return join;
    }

    public static String getMeet() {
        return meet;
    }

    public static String getConv() {
        return conv;
    }

    public static String getEps() {
        return eps;
    }

    public static String getBEps() {
        return beps;
    }
}
