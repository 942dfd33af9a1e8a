package com.melvirel.coe.util.template;

import com.eibus.xml.nom.Node;
import com.eibus.xml.nom.XMLException;

/**
 * An XML tree with variable references in its text and attribute values. The template keeps its
 * own copy of the XML, so the caller's node may be deleted independently.
 */
public class XmlTemplate
{
    /**
     * The template's own copy of the XML.
     */
    private int xTemplate;

    /**
     * Creates a new template.
     * 
     * @param xTemplate The template's own copy of the XML.
     */
    private XmlTemplate(int xTemplate)
    {
        this.xTemplate = xTemplate;
    }

    /**
     * Creates a template from a copy of the given XML.
     * 
     * @param xNode The template XML. It is copied, not kept.
     * @return The template.
     */
    public static XmlTemplate createFromXml(int xNode)
    {
        return new XmlTemplate(Node.clone(xNode, true));
    }

    /**
     * Renders the template to a new XML tree, with each variable reference in text and attribute
     * values replaced by its value. The caller owns the new tree and must delete it.
     * 
     * @param vcContext The variable values and the document to render in. If null, nothing is
     *            replaced and the tree is made in the template's own document.
     * @return The root of the new tree.
     * @throws XMLException If a value makes the XML invalid.
     */
    public int renderTemplate(VariableContext vcContext)
        throws XMLException
    {
        String sXml = Node.writeToString(xTemplate, false);

        if (vcContext == null)
        {
            return Node.getDocument(xTemplate).parseString(sXml);
        }

        return vcContext.getDocument().parseString(vcContext.replaceVariables(sXml, false, true));
    }

    /**
     * Deletes the template's own copy of the XML.
     */
    public void clear()
    {
        Node.delete(xTemplate);
        xTemplate = 0;
    }
}
