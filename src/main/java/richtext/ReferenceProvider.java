package richtext;

import markup.LinkDefinition;

import java.util.List;

public interface ReferenceProvider {
  List getLinks();
  /**
   * Resolves one link definition by key; getLinks lists them all.
   */
  LinkDefinition findDefinition(String arg);
}
