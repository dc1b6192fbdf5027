package com.ixredor.tr.elektron.mapping;

import com.ixredor.common.jobcontrol.IMarketEventBroadcaster;
import com.ixredor.common.jobcontrol.IMarketEventListener;
import com.ixredor.common.mapping.IMarketEvent;
import com.ixredor.common.mapping.adapters.thomsonreuters.IBenchmarkCurve;
import com.ixredor.common.mapping.adapters.thomsonreuters.IBenchmarkCurveProvider;
import com.ixredor.common.mapping.adapters.thomsonreuters.TrBenchmarkCurve;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Provides a *curve service* for bids that have provided an associated 
 * benchmark curve.
 *
 */

public class BenchmarkCurveMap implements IMarketEventListener, IBenchmarkCurveProvider {
    private static BenchmarkCurveMap instance;
	private ConcurrentHashMap<Object, BenchmarkCurve> curves = new ConcurrentHashMap<Object, BenchmarkCurve>();
	
	/**
	 * Important! This must be a *single instance* for the entire application.
	 */
	private BenchmarkCurveMap() {		
	}

	public synchronized static BenchmarkCurveMap getInstance() {
		return getInstance(null);
	}
	
    /**
     * Only the first call uses host (the market-data server; null keeps the elektron.server
     * setting), creating and registering the instance; later calls ignore it.
     */
    public synchronized static BenchmarkCurveMap getInstance(String host) {
        if (instance == null) {
            instance = new BenchmarkCurveMap();
            if (host != null) {
                System.setProperty("elektron.server", host);
            }
            ElektronConnection.getInstance()
								.addPriorityListener(instance);
        }
        return instance;
    }	
    	
	/**
	 * Returns a curve for the specified key. 
	 * 
	 * @param key    If a TrBenchmarkCurve object, then a curve for that object will be 
	 * created if needed.  Otherwise, the curve already stored under the key is returned,
	 * or null if there is none.
	 * 
	 */
    @Override
	public synchronized IBenchmarkCurve getCurve(Object key) {
		// Curves built from a TrBenchmarkCurve are keyed by that object, so lookups depend on its
		// equals and hashCode.
		if (key instanceof TrBenchmarkCurve) {
			TrBenchmarkCurve bc = (TrBenchmarkCurve)key;
			if (!curves.containsKey(bc)) {
				curves.put(bc, new BenchmarkCurve(bc));
			}
		}		
		return curves.get(key);
	}

    @Override
	public synchronized IBenchmarkCurve createCurve(String curveId, Set<String> currentSnapshotRics) {
		// An existing curve id keeps its original RIC set, and the new set is ignored.
		if (!curves.containsKey(curveId)) {
			curves.put(curveId, new BenchmarkCurve(currentSnapshotRics));			
		}
		return curves.get(curveId);
	}



    @Override
	public boolean hasCurve(Object curveId) {
		return curves.containsKey(curveId);
	}

	@Override
	public void listen(IMarketEvent event) {
	}

	@Override
	public void terminate(IMarketEventBroadcaster broadcaster) {
		// Curves are only dropped from the map; nothing here removes them as listeners.
		curves.clear();
	}
	
	/**
	 * Provide a textual containing status of the curves maintained 
	 * by this application.
	 */
	@Override
	public String status() {
		StringBuilder sb = new StringBuilder();
		
		// Each curve is written as a separator line, its key, then its HTML table.
		for (Map.Entry<Object, BenchmarkCurve> entry : this.curves.entrySet()) {
			sb.append("=========================================================================\n");			
			sb.append(entry.getKey().toString());
			sb.append("\n");
			sb.append(entry.getValue().toHtml());
			sb.append("\n");
		}
				
		return sb.toString();
	}

	public void stopApp() {
		ElektronConnection.getInstance().stopApp();
	}

	
}
