package com.ixredor.bondmarket.addendum;

import com.ixredor.jobs.Command;
import com.ixredor.common.mapping.BondMarketModelAddendum;
import com.ixredor.common.mapping.adapters.thomsonreuters.BondMarketEvent;
import com.ixredor.common.marketdata.RicsOfInterest;
import com.ixredor.common.models.Result;
import com.ixredor.common.sets.Item;
import com.ixredor.common.sets.MetricsSet;
import com.ixredor.ingest.ProcessingException;
import com.ixredor.ingest.jobs.runner.ModelRunner;

/**
 * This class builds a BondMarketModelAddendum object and invokes the
 * ModelRunner to execute model commands and get the resulting Metrics.
 *
 */
public final class BondMarketAddendumResult extends ModelRunner {
    private Item item;
    private BondMarketEvent bondMarketEvent;
    private RicsOfInterest ricsOfInterest;

    /**
     * Constructor sets the Command and several local variables needed to
     * construct a BondMarketModelAddendum.
     *
     * @param cmd the Command
     * @param itm an Item matching the bond being updated
     * @param evt a BondMarketEvent containing the update
     * @param roi a RicsOfInterest containing related RICs
     * @throws ProcessingException
     */
    public BondMarketAddendumResult(final Command cmd, final Item itm,
                                   final BondMarketEvent evt, final RicsOfInterest roi)
                                   throws ProcessingException {
        super(cmd);
        this.item = itm;
        this.bondMarketEvent = evt;
        this.ricsOfInterest = roi;

    }
    /**
     * Builds the Result containing all the parts of the
     * BondMarketModelAddendum object and calls the superclass to run
     * the model and return the result.
     *
     * @return Result containing the new set of Metrics
     */
    public Result buildResult() throws ProcessingException {

        Result res = new Result();

        /* Build an input Set by adding the Item */
        MetricsSet set;

        // Without an item no input set is attached, so the model runs on the addendum alone.
        if (item != null) {
            set = new MetricsSet();
            set.add(item);
            res.setSet(set);
        }

        /* Create a new BondMarketAddendum from the event and the RICs */
        BondMarketModelAddendum native_data = new BondMarketModelAddendum(bondMarketEvent,
                                                                          ricsOfInterest);
        /* Add the native_data */
        res.setAddendum(native_data);

        /* Execute the model against the Result using the native data */
        String[] cmds;
        // The single "-addendum" argument tells runModel to run the model against the addendum
        // attached to this Result.
        cmds = new String[1];
        cmds[0] = "-addendum";
        return super.runModel(res, cmds);
    }
}
