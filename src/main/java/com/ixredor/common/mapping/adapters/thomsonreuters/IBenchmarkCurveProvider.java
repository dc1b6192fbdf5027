/*
 * Declares creation and lookup of benchmark curves by an arbitrary key, plus a status string.
 */
package com.ixredor.common.mapping.adapters.thomsonreuters;

import java.util.Set;

public interface IBenchmarkCurveProvider {

    public boolean hasCurve(Object key);

    public IBenchmarkCurve getCurve(Object key);

    public IBenchmarkCurve createCurve(String ricChainPointer, Set<String> initRics);

    public String status();
}
