/*
 * Compiles each input string once, at construction, into a case-insensitive regex kept alongside a
 * list of labels.
 */
package app.session;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public final class PatternFilter {
    public final List labels;
    public final ArrayList patterns;

    public PatternFilter(List<String> list, List<String> labels) {
        this.labels = labels;
        this.patterns = new ArrayList();
        Iterator<String> it = list.iterator();
        while (it.hasNext()) {
            // An invalid pattern throws PatternSyntaxException here and aborts construction.
            this.patterns.add(Pattern.compile(it.next(), Pattern.CASE_INSENSITIVE));
        }
    }
}
