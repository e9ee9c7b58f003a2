package com.bravano.vvportal.database;

public final class SelectionUtil {

    private SelectionUtil() {
    }

    /**
     * Builds "column IN (...)" from a comma list; ids that do not parse as integers are left out.
     */
    public static StringBuilder buildIdSelection(String ids, String column) {
        StringBuilder selection = new StringBuilder(column).append(" IN (");
        boolean first = true;
        for (String id : ids.split(",")) {
            try {
                int value = Integer.parseInt(id.trim());
                if (!first) {
                    selection.append(',');
                }
                selection.append(value);
                first = false;
            } catch (NumberFormatException e) {
                // not an id
            }
        }
        return selection.append(')');
    }
}
