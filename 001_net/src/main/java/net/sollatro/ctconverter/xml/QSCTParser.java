package net.sollatro.ctconverter.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Set;

import net.sollatro.ctconverter.utils.OutputStreamProvider;

/**
 *    This class implements a Parser for QS CT files. Files
 *    labeled as "QS" use QSTESTCD for their TESTCD, and QSCAT as their
 *    enumerator variable.
 */
class QSCTParser extends AbstractXMLCTParser {

  /**
   * Lets the caller choose whether NCI codes are removed.
   */
  QSCTParser(InputStream input,
      OutputStreamProvider outputProvider,
      boolean removeNCICodes) throws IOException {
    super(input, outputProvider, removeNCICodes);
  }

  QSCTParser(InputStream input,
             OutputStreamProvider outputProvider) throws IOException {
    // Removes NCI codes by default.
    super(input, outputProvider, true);
  }


  @Override
  public void enhance() {
    String enum_var = "QSCAT";
    // The enumerator codelists must be collected from QSCAT before enhanceAux uses them. The
    // update steps below run after it, in this order.
    Set<String> enum_codelists = getCodedValues(enum_var);

    
    super.enhanceAux("QS.QSTEST", "QS.QSTESTCD", "QS", enum_var, enum_codelists, Collections.emptyMap());
    updateCodeLists();
    updateAliases();
    carryOverExtensibleValue();
    addNCIODMAttribute();
  }
}
