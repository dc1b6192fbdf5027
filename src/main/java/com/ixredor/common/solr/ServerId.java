package com.ixredor.common.solr;

/**
 * This class represents the ID within the server configuration.
 * 
 */
public final class ServerId {

    /**
     * Can be null; ManagedSolrServer fills a null value in place with an auto id.
     */
    private String value = null;
    
    
    /**
     * @param value the id value
     */
    public ServerId(final String value) {
        this.value = value;
    }


    /**
     * @return the value
     */
    public String getValue() {
        return value;
    }


    /**
     * @param value the value to set
     */
    public void setValue(final String value) {
        this.value = value;
    }


    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ServerId)) {
            return false;
        }
        final ServerId other = (ServerId) obj;
        if (other.getValue() == null) {
            return false;
        }
        // Values compare ignoring case, so "Auto-ID-1" equals "auto-id-1".
        return other.getValue().equalsIgnoreCase(this.value);
    }
    
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("ServerId [id=");
        sb.append(value);
        sb.append("]");
        return sb.toString();
    }
    
}
