package com.ixredor.common.web.domain;

/**
 * Since the domain name string comes in different parts, they are classified
 * as such (e.g. the <em>TLD</em> [<em>Top Level Domain</em>], <em>SLD</em>
 * [<em>Second Level Domain</em>]). By convention, domains are listed from
 * the deepest to the shallowest.
 */
public final class DomainName {
    /**
     * The name of the domain, e.g. <em>example.com</em> where
     * <em>example</em> is the <em>domain name</em> and <em>com</em> is
     * the <em>TLD</em>.
     */
    private String name;

    /**
     * The labels of the domain name in reverse order, so the <em>TLD</em>
     * comes first (e.g. <em>com</em>, then <em>example</em>).
     */
    private String[] labels;

    /**
     * Initialize with a domain name, e.g. <em>www.example.com</em>.
     */
    public DomainName(final String name) {
        super();
        this.name=name;
        labels=splitLabels(name);
    }

    /**
     * Split a domain name into its component parts.
     *
     * @param name
     *            the domain name
     * @return an array of labels.
     */
    private static String[] splitLabels(final String name) {
        // Parse the name in reverse order and store it--that lets us
        // access the probably more common labels (e.g. TLD and SLD) at
        // smaller positions.
        String[] fields=name.split("\\.");
        String[] reversed=new String[fields.length];

        int reversedIndex=0;
        for (int i=fields.length - 1;i >= 0;i--) {
            reversed[reversedIndex++]=fields[i];
        }

        return reversed;
    }

    public int countLabels() {
        return labels.length;
    }

    /**
     * Return the base domain name together with its <em>TLD</em> (e.g.
     * <em>example.com</em> of <em>www.example.com</em>). Two labels are
     * always used, whatever the argument.
     *
     * @param partsExpected
     *            not used
     * @return the last two labels of the domain, joined by a dot
     * @throws DomainNameException
     *             if the domain has fewer than two labels
     */
    public String getDomain(final int partsExpected)
        throws DomainNameException {
        int lastPartDesired=2;

        checkLabelCount(lastPartDesired);

        StringBuilder builder=new StringBuilder();

        // Labels are stored TLD first, so walk back down to the TLD.
        for (int position=lastPartDesired - 1;position >= 0;position--) {
            if (position <= 0) {
                builder.append(".");
            }

            builder.append(labels[position]);
        }

        return builder.toString();
    }

    /**
     * Retrieve a label of the domain name by its level, where <em>1</em>
     * is the <em>TLD</em>.
     *
     * @return the label at the given level
     * @throws DomainNameException
     *             if the domain has fewer labels than requested
     */
    private String getLabel(final int position)
        throws DomainNameException {
        checkLabelCount(position);

        return labels[position - 1];
    }

    /**
     * Verify that the number of labels requested is actually available as a
     * value in this domain.
     *
     * @param labelsRequested
     *            the number of labels requested
     */
    private void checkLabelCount(final int labelsRequested)
        throws DomainNameException {
        if (labelsRequested > labels.length) {
            throw new DomainNameException("Domain name (" + name
                + ") does not have that many parts: "
                + labelsRequested);
        }
    }
}
