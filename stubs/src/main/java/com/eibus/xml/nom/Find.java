package com.eibus.xml.nom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

/**
 * Stand-in for the platform's XML library (NOM): finds elements by a path of
 * <code>&lt;name&gt;</code> steps. The first step is the start node itself, each next step its
 * child elements; <code>&lt;&gt;</code> matches any name.
 */
public class Find
{
    /**
     * One step of a path.
     */
    private static final Pattern pStepPattern = Pattern.compile("<([^>]*)>");

    /**
     * Returns the first match of a path.
     * 
     * @param xNode The start node.
     * @param sPath The path.
     * @return The first match, or 0.
     */
    public static int firstMatch(int xNode, String sPath)
    {
        int[] xaMatches = match(xNode, sPath);

        return xaMatches == null ? 0 : xaMatches[0];
    }

    /**
     * Returns all matches of a path, in document order.
     * 
     * @param xNode The start node.
     * @param sPath The path.
     * @return The matches, or null if there are none.
     */
    public static int[] match(int xNode, String sPath)
    {
        List<org.w3c.dom.Node> lCandidates = Collections.singletonList(Node.dom(xNode));
        List<org.w3c.dom.Node> lMatches = new ArrayList<org.w3c.dom.Node>();
        Matcher mStep = pStepPattern.matcher(sPath);

        while (mStep.find())
        {
            String sName = mStep.group(1);

            lMatches = new ArrayList<org.w3c.dom.Node>();
            for (org.w3c.dom.Node nCandidate : lCandidates)
            {
                if (nCandidate instanceof Element && (sName.isEmpty() || sName.equals(nCandidate.getNodeName())))
                {
                    lMatches.add(nCandidate);
                }
            }

            // The next step looks at the children of this step's matches.
            lCandidates = new ArrayList<org.w3c.dom.Node>();
            for (org.w3c.dom.Node nMatch : lMatches)
            {
                for (org.w3c.dom.Node nChild = nMatch.getFirstChild(); nChild != null; nChild = nChild.getNextSibling())
                {
                    lCandidates.add(nChild);
                }
            }
        }

        if (lMatches.isEmpty())
        {
            return null;
        }

        int[] xaResult = new int[lMatches.size()];

        for (int i = 0; i < xaResult.length; i++)
        {
            xaResult[i] = Node.handle(lMatches.get(i));
        }
        return xaResult;
    }
}
