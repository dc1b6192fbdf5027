package com.ixredor.tr.elektron.mapping;

import com.ixredor.common.mapping.adapters.thomsonreuters.TrBenchmarkCurve;
import com.ixredor.common.sets.ValidationException;
import com.ixredor.tr.elektron.ElektronResponseMsg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p/>
 * Description: Models a Reuters chain RIC and the RICs it links to
 */
public class RicChain extends ElektronEvent
{
    private ArrayList<String> rics;
    private String chainContributor;
	
	/**
	 * getContributor is overridden to return chainContributor. It stays null if parsing fails.
	 */
	public RicChain(ElektronResponseMsg msg)
	{
        super(msg);

        try{
            this.chainContributor = parseContributor();
        } catch (Exception e) { }
	}
	
	@Override
	protected final void validate() throws ValidationException
	{
        // Only names recognised as chain RICs pass, which stops getInstance from treating other
        // records as chains. A later link ("1#...") belongs to the chain of its first ("0#...").
        if ( ! TrBenchmarkCurve.isRicChainName(getName().replaceFirst("^\\d+#", "0#")) )
            throw new ValidationException("Wrong record type.");

		// populate all the RICs
		rics = new ArrayList<String>();
		// Link fields are the consecutive ids from LONGLINK1 (800) to 813. Absent ids are skipped,
		// so the list holds present links in field order.
		for( short fid = ReutersField.LONGLINK1.code; fid <= 813; fid ++ )
			if ( hasFieldId(fid) )
				rics.add(getFieldId(fid).getValue());
	}
	
	/**
	 * rics is null until validate has run.
	 */
	public List<String> getRics()
    {
        return Collections.unmodifiableList(this.rics);
    }

    @Override
    public String getContributor()
    {
        return this.chainContributor;
    }

    @Override
    public boolean isFirstLinkInChain()
    {
        // A chain link is the first one when it has no previous-link field.
        if ( hasField(ReutersField.LONGPREVLR) ) return false;
        return true;
    }

    @Override
    public boolean hasNextLinkInChain()
    {
        return hasField(ReutersField.LONGNEXTLR);
    }

}
