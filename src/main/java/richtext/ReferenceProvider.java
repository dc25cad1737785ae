/*
 * Supplies the link references as a list and looks up one LinkReferenceDefinition by a string.
 */
package richtext;

import org.commonmark.node.LinkReferenceDefinition;

import java.util.List;

public interface ReferenceProvider {
  List getLinks();
  LinkReferenceDefinition findDefinition(String arg);
}
