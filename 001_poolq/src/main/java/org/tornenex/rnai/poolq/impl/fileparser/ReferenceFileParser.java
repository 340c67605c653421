package org.tornenex.rnai.poolq.impl.fileparser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Parser for reference files that map reference sequences to unique
 * identifiers.
 */
public class ReferenceFileParser {

  /**
   * Uppercase A, C, G and T only, at least one base.
   */
  private static final Pattern NONEMPTY_DNA_RE = Pattern.compile("^[ACGT]+$");

  /**
   * Parse the input stream, which should have a series of lines with fields
   * separated by either a comma or a tab and each line containing a construct
   * sequence and its id.
   * All remaining columns after the construct and the id
   * are ignored.
   *
   * @param inputStream - input stream for a reference file
   */
  public Map<String,List<String>> parseMapFromStream(final InputStream inputStream) throws IOException {
    // ids seen so far, to detect an id mapped to different constructs
    final Map<String,String> ids = new HashMap<String,String>();
    // Insertion order keeps constructs in file order; each construct maps to the ids from its
    // rows, in row order.
    final Map<String,List<String>> map = new LinkedHashMap<String,List<String>>();
    int lineNumber = 0;
    int numFields = -1;
    for (final String[] fields : new ColumnFileParser(inputStream)) {
      // The first non-empty row fixes the column count expected of every later row.
      if (numFields < 0 && fields.length > 0) {
        numFields = fields.length;
      }
      // Line numbers are 1-based and also count rows skipped below.
      ++lineNumber;
      if (fields.length == 0) {
        continue;
      }
      if (fields.length != numFields) {
        throw new ReferenceFileParserException.IncorrectNumberOfColumnsException("Line does not contain the correct number of columns", lineNumber, fields);
      }
      if (fields.length < 2) {
        throw new ReferenceFileParserException.IncorrectNumberOfColumnsException("Line does not contain at least two columns", lineNumber, fields);
      }
      final String construct = fields[0].trim();
      final String id = fields[1].trim();
      // Rows with an empty construct are skipped and their id is not checked.
      if (!construct.isEmpty()) {
        checkConstructIsValid(construct, lineNumber, fields);
        checkConstructIdIsValid(id, construct, ids, lineNumber, fields);
        // A construct may appear on several rows and each row's id is appended, so a repeated
        // identical row lists its id twice.
        List<String> values = map.get(construct);
        if (values == null) {
          values = new ArrayList<String>();
          map.put(construct, values);
        }
        values.add(id);
      }
    }
    // Input with no usable row is an error rather than an empty map.
    if (map.isEmpty()) {
      throw new ReferenceFileParserException.EmptyReferenceFileException("Reference file is empty", lineNumber);
    }
    return map;
  }

  /**
   * Checks that the sequence is nonempty and only includes
   * the bases A, C, G and T.
   * @param construct - sequence in reference set
   */
  private void checkConstructIsValid(final String construct, final int lineNumber, final String[] fields) {
    if (!constructIsNonEmptyDnaSeq(construct)) {
      throw new ReferenceFileParserException.BadConstructException("Construct '" + construct + "' is not a valid DNA sequence", lineNumber, fields);
    }
  }

  private boolean constructIsNonEmptyDnaSeq(final String construct) {
    return NONEMPTY_DNA_RE.matcher(construct).matches();
  }

  /**
   * Ensure that the construct id is valid -- must be non-empty and the same construct id cannot
   * be mapped to different constructs in the same file.
   *
   * @param id construct file id
   * @param construct construct sequence
   * @param ids map of reference file ids to constructs
   * @param lineNumber current line number
   * @param fields parsed columns
   */
  private void checkConstructIdIsValid(final String id, final String construct, final Map<String,String> ids, final int lineNumber,
                                       final String[] fields) {
    // The id comes from a trimmed field, so from parseMapFromStream only the empty case can fire.
    if (id == null || id.isEmpty()) {
      throw new ReferenceFileParserException.BadConstructIdException("Construct " + construct + " is mapped to an invalid ID", lineNumber, fields);
    }
    else {
      // An id may repeat with the same construct but not with a different one; e.g. X on AAAA and
      // then X on CCCC fails on the second row.
      final String mappedConstruct = ids.get(id);
      if (ids.containsKey(id) && !mappedConstruct.equals(construct)) {
        throw new ReferenceFileParserException.DuplicateConstructIdMappingException(
                "Construct " + id + " is already mapped to ID " + mappedConstruct, lineNumber, fields);
      }
      // Putting the same pair again leaves the map unchanged.
      ids.put(id, construct);
    }
  }
}
