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
 * Reads a construct-to-ID reference file. A construct may carry several IDs, but each ID may
 * belong to only one construct.
 */
public class ReferenceFileParser {

    private static final Pattern NONEMPTY_DNA_RE = Pattern.compile("^[ACGT]+$");

    /**
     * Parse data from a reference file input stream into a map of construct to construct ID mappings.
     * There can be more than one construct ID per construct in a reference file.
     * Output is guaranteed to be in the same order as the input reference file. Empty lines are skipped.
     * @param in input stream to read from.
     * @return a map from construct to its construct IDs
     * @throws IOException
     * @throws ReferenceFileParserException
     */
    public Map<String, List<String>> parseMapFromStream(InputStream in)
            throws IOException {
        // Reverse index from each ID to the construct it was first seen with. It is used to reject
        // an ID that a second construct claims.
        Map<String, String> idMap = new HashMap<>();
        // Keeps constructs in file order, as promised above, and each ID list is also in line
        // order.
        Map<String, List<String>> construct2IdMap = new LinkedHashMap<>();
        int lineNumber = 0;
        int numColumns = -1;
        for (String[] line : new ColumnFileParser(in)) {
            // The first non-empty line fixes the column count, and later non-empty lines must match
            // it. Blank lines are skipped but still counted for line numbers.
            if (numColumns < 0 && line.length > 0) {
                numColumns = line.length;
            }
            lineNumber++;
            if (line.length == 0) {
                continue;
            }
            if (line.length != numColumns) {
                throw new ReferenceFileParserException.IncorrectNumberOfColumnsException(
                        "Line does not contain the correct number of columns", lineNumber, line);
            }
            if (line.length < 2) {
                throw new ReferenceFileParserException.IncorrectNumberOfColumnsException("Line does not contain at least two columns", lineNumber, line);
            }
            String construct = line[0].trim();
            checkConstructIsValid(construct, lineNumber, line);
            String id = line[1].trim();
            // The ID is checked before it is appended. A repeated construct/ID line passes the
            // check and adds the same ID to the list again.
            checkConstructIdIsValid(id, construct, idMap, lineNumber, line);
            List<String> ids = construct2IdMap.get(construct);
            if (ids == null) {
                ids = new ArrayList<>();
                construct2IdMap.put(construct, ids);
            }
            ids.add(id);
        }
        if (construct2IdMap.isEmpty()) {
            throw new ReferenceFileParserException.EmptyReferenceFileException("Reference file is empty", lineNumber);
        }
        return construct2IdMap;
    }

    private void checkConstructIsValid(String construct, int lineNumber, String[] line) {
        if (!constructIsNonEmptyDnaSeq(construct)) {
            throw new ReferenceFileParserException.BadConstructException("Construct '" + construct + "' is not a valid DNA sequence",
                    lineNumber, line);
        }
    }

    private boolean constructIsNonEmptyDnaSeq(String construct) {
        return NONEMPTY_DNA_RE.matcher(construct).matches();
    }

    private void checkConstructIdIsValid(String id, String construct, Map<String, String> idMap, int lineNumber, String[] line) {
        // An ID that is blank after trimming is rejected.
        if (id == null || id.isEmpty()) {
            throw new ReferenceFileParserException.BadConstructIdException("Construct " + construct +
                    " is mapped to an invalid ID", lineNumber, line);
        }
        String existingConstruct = idMap.get(id);
        if (idMap.containsKey(id) && !existingConstruct.equals(construct)) {
            throw new ReferenceFileParserException.DuplicateConstructIdMappingException("Construct " + id +
                    " is already mapped to ID " + existingConstruct, lineNumber, line);
        }
        // Storing the pair again for an ID that is already known leaves the index unchanged.
        idMap.put(id, construct);
    }

}
