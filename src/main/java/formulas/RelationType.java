/*
 * Lists the relation kinds a formula can name, most of them paired with an Inv-suffixed constant.
 */
package formulas;

/**
 * The relations that formulas name.
 */
public enum RelationType {
	RRel, RRelInv, ROp, ROpInv, RStar, RStarInv, RPlus, RPlusInv, ToNF, ToNFInv, RPar, RParInv,
	REps, REpsInv, RBEps, RBEpsInv, REpsPlus, REpsPlusInv, RBEpsPlus, RBEpsPlusInv, REpsStar,
	REpsStarInv, RBEpsStar, RBEpsStarInv, SmallConv, Conv, Join, Meet, Eq
}
