/*
 * Decides whether a parsed SMARTS atom expression could match a hydrogen atom by walking its node
 * tree. canNodeBeHydrogen combines the results of the children according to node id. For id 8
 * nodes, processRecursive takes the first atom of the embedded SMARTS, wraps a bracketless one in
 * brackets, parses it through GeneratorUtil and checks it the same way.
 */
package beldetia.sss.screen.fpgenerators;

import beldetia.marvin.modules.smarts.SimpleNode;

public class RecursiveSmartsHydrogenRecogniser {
    /**
     * Checked in order with startsWith and before the query letters; a match is returned wrapped
     * in brackets.
     */
    private static final String[] bracketlessSymbols = {"*", "B", "b", "C", "c", "N", "n", "O", "o", "P", "p", "S", "s", "F", "f", "Cl", "cl", "Br", "br", "I", "i"};
    private static final String[] bracketlessQueries = {"a", "A", "r", "R", "H", "h"};

    public static final boolean canNodeBeHydrogen(SimpleNode node) {
        if (node == null) {
            return false;
        }

        boolean ret = false;

        switch (node.getId()) {
            // These ids, like any id not listed, count as unable to be hydrogen.
            case 0:
            case 3:
            case 5:
            case 7:
            case 9: {
                ret = false;
                break;
            }
            case 1: {
                //All the subexpressions have to allow hydrogen
                ret = true;
                // With no children the result stays true.
                for (int i = 0; i < node.jjtGetNumChildren(); i++) {
                    ret &= canNodeBeHydrogen(node.jjtGetChild(i));
                }
                break;
            }
            case 2: {
                ret = false;
                //One of subexpressions is OK
                for (int i = 0; i < node.jjtGetNumChildren(); i++) {
                    ret |= canNodeBeHydrogen(node.jjtGetChild(i));
                }
                break;
            }
            case 4: {
                //Negation of the child expression
                ret = !canNodeBeHydrogen(node.jjtGetChild(0));
                break;
            }
            case 6: {
                //We've got the hydrogen if the value is #1 or H
                ret = node.getValue().equals("#1") || node.getValue().equalsIgnoreCase("H");
                break;
            }
            case 8: {
                ret = processRecursive(node);
                break;
            }
            default: {
                ret = false;
                break;
            }
        }
        return ret;
    }

    private static final boolean processRecursive(SimpleNode node) {
        String atomExpr = getFirstSmartsAtom(node.getValue());
        // A null parse result gives false through the null check in canNodeBeHydrogen.
        SimpleNode nodeRec = GeneratorUtil.getRecursiveSmartsNode(atomExpr);
        return canNodeBeHydrogen(nodeRec);
    }

    private static final String getFirstSmartsAtom(String smartsExpr) {
        int start = 0;

        // Skips leading '(' characters; for ((O)C, start moves to 2 and the atom found is [O].
        for (; ; start++) {
            if (start < smartsExpr.length() && smartsExpr.charAt(start) == '(') {
                continue;
            }
            break;
        }

        String workBuffer;
        // If the string holds only parentheses, start equals its length and the original string is
        // kept.
        if (start > 0 && start < smartsExpr.length()) {
            workBuffer = smartsExpr.substring(start);
        } else {
            workBuffer = smartsExpr;
        }

        if (workBuffer.startsWith("[")) {
            // A bracketed atom is returned together with the whole rest of the string after it.
            return workBuffer;
        }

        for (int i = 0; i < bracketlessSymbols.length; i++) {
            if (workBuffer.startsWith(bracketlessSymbols[i])) {
                return "[" + bracketlessSymbols[i] + "]";
            }
        }

        for (int i = 0; i < bracketlessQueries.length; i++) {
            if (workBuffer.startsWith(bracketlessQueries[i])) {
                return "[" + bracketlessQueries[i] + "]";
            }
        }

        // When nothing is recognised, the original string is returned with any leading
        // parentheses.
        return smartsExpr;
    }
}
