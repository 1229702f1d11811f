/*
 * One call delivers a page: clear and append flags, the new items and the next page number.
 */
package com.quaralia.app.contract;

import java.util.List;
import java.util.Map;

public interface PageResultView {
    void showPage(boolean clear, boolean appendData, List<Map<String, Object>> newItems, int nextPage);
}
