package com.ixredor.jobs;

import com.ixredor.common.config2.ServerEntry;

/**
 * Defines the information required to build and run a job.
 *
 */
public final class Descriptor {

    private String          name     = null;
    private ServerEntry     type     = null;
    private Settings        settings = null;
    private Command         command  = null;

    /**
     * Only the name is set. Type, settings and command stay null until their setters run.
     */
    Descriptor(final String name) {
        this.name    = name;
        this.type    = null;
        this.settings    = null;
        this.command = null;
    }

    /**
     * Gets the name of this descriptor.
     */
    public final String getName() {
        return this.name;
    }

    /**
     * Sets the name of this descriptor.
     */
    private void setName(final String name) {
        this.name = name;
    }

    /**
     * Gets the type of entry for this descriptor.
     */
    public final ServerEntry getType() {
        return this.type;
    }

    /**
     * Sets the type of entry for this descriptor.
     */
    void setType(final ServerEntry type) {
        this.type = type;
    }

    /**
     * Returns the settings of this job.
     */
    public final Settings getSettings() {
        return this.settings;
    }

    /**
     * Sets the settings of this job.
     */
    void setSettings(final Settings settings) {
        this.settings = settings;
    }

    /**
     * Gets the command details to use to run this job.
     */
    private Command getCommand() {
        return this.command;
    }

    /**
     * Sets the command to run this job.
     */
    void setCommand(final Command command) {
        this.command = command;
    }

    /**
     * @see Object#equals(Object)
     */
    @Override
    public final boolean equals(final Object o) {
        // The name is not compared, so descriptors with different names but equal type, settings
        // and command are equal. Settings equality covers only the key and timeout.
        if (!(o instanceof Descriptor)) {
            return false;
        }
        final Descriptor that = (Descriptor) o;
        // Type, settings and command must all be set on this descriptor before comparing.
        return     ((this.type.equals(that.type))
                    &&
                    (this.settings.equals(that.settings))
                    &&
                    (this.command.equals(that.command)));
    }
}
