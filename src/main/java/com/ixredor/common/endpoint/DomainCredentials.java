package com.ixredor.common.endpoint;

import com.ixredor.common.web.domain.DomainName;
import com.ixredor.common.web.domain.DomainNameException;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.http.auth.Credentials;
import org.apache.http.auth.NTCredentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps a username and password for web authentication
 * <p>
 * Accepts usernames written in the form: username or domain\\username
 * <p>
 * When populated with a domain, this creates an ntlm credentials
 */
public class DomainCredentials {
    // class logger
    private static final Logger log = LoggerFactory.getLogger(DomainCredentials.class);

    // raw username, may have domain embedded
    private String username = null;
    // password to authenticate user
    private String password = null;

    // isolated domain value
    private String domain = null;
    // name of current workstation
    private String workstation = null;

    /**
     * Create credentials from a username, which may include a domain, and a password
     * @param user username to parse qualifiers from
     * @param pswd password credential
     */
    public DomainCredentials(String user, String pswd) {
        // username is passed through parsing
        // to parse out domain if present
        setUsername(user);
        // The password is stored as given, including null or empty.
        setPassword(pswd);
    }

    /**
     * Parses the given credentials string assuming either format:
     * "username:password"
     * "domain\\username:password"
     * 
     * @param creds credentials string in either format above
     * @throws CredentialsFormatException 
     */
    public DomainCredentials(String creds) {
        // split on colon to get each part
        String[] credsArray = creds.split(":");

        // check that we have the expected format
        switch (credsArray.length) {
        // no parts found, e.g. the string holds only colons
        case 0:
            // Trailing empty parts are dropped by split, so strings made only of colons, such as
            // ":" or "::", give zero parts.
            throw sneakyThrow(new CredentialsFormatException(
                "Unexpected error while parsing credentials from: " + creds));

        // A trailing colon also lands here: "bob:".split(":") gives ["bob"], so an empty password
        // is reported as a missing colon.
        case 1:
            // no colon found
            throw sneakyThrow(new CredentialsFormatException(
                "Credentials string is missing a colon: " + creds));

        // A leading colon still gives two parts: ":pw" yields an empty username and the password
        // "pw".
        case 2:
            // correct number of parts detected -- continue processing
            break;

        // A colon inside the password ends up here, e.g. "bob:p:w" gives three parts.
        default:
            // too many parts detected
            throw sneakyThrow(new CredentialsFormatException(
                "Credentials string has too many colons: " + creds));
        }

        // parse out username
        setUsername(credsArray[0]);

        // parse out password
        setPassword(credsArray[1]);
    }

    // =============================
    // accessors
    // =============================

    /**
     * @return true if username exists
     */
    private boolean hasUsername() {
        return (username != null && username.length() > 0);
    }

    /**
     * @param qualifyWithDomain true if username should be prepended with domain
     * @return username with domain prepended if configured
     */
    public final String getQualifiedUsername(boolean qualifyWithDomain) {
        StringBuilder sb = new StringBuilder();

        // An empty domain is never prepended. For example, "\\bob" qualifies to just "bob".
        if (qualifyWithDomain && hasDomainText()) {
            sb.append(domain).append("\\");
        }

        if (hasUsername()) {
            sb.append(username);
        }

        // return value only if contents exist
        return (sb.length() > 0 ? sb.toString() : null);
    }

    /**
     * @see #getQualifiedUsername(boolean)
     * @return username without the domain
     */
    public final String getUsername() {
        // Returns null, not "", for a null or empty username.
        return getQualifiedUsername(false);
    }

    /**
     * Accepts a username string that may be embedded with domain
     * If domain is detected, it will be isolated from username
     * @param user username to parse domain from
     */
    private void setUsername(String user) {
        // clear domain
        this.domain = null;
        // The whole string stays the username, with the domain null, unless it splits into exactly
        // two parts. "a\\b\\c" has three parts, and "bob\\" has one because the trailing empty
        // part is dropped.
        this.username = user;

        if (user == null || user.length() <= 0) {
            return;
        }

        // split domain from username, if domain is present
        String[] userAndDomain = user.split("\\\\");

        // "\\bob" splits into ["", "bob"], which gives an empty but non-null domain.
        if (userAndDomain.length == 2) {
            domain = userAndDomain[0];
            this.username = userAndDomain[1];
        }
    }

    /**
     * Extracts domain from the given username, if domain is present
     * @param qualifiedUser username to parse domain from
     */
    private void setUsernameAndDomain(String qualifiedUser) {
        // clear domain
        this.domain = null;
        this.username = qualifiedUser;

        if (qualifiedUser == null || qualifiedUser.length() <= 0) {
            return;
        }

        // split domain from username, if domain is present
        String[] userAndDomain = qualifiedUser.split("\\\\");

        if (userAndDomain.length == 2) {
            domain = userAndDomain[0];
            this.username = userAndDomain[1];
        }
    }

    /**
     * @return the password
     */
    public final String getPassword() {
        return password;
    }

    /**
     * @param pswd the password to set
     */
    private void setPassword(String pswd) {
        this.password = pswd;
    }

    /**
     * @return true if domain exists
     */
    public final boolean hasDomain() {
        // This is true even for an empty domain, so "\\bob" still selects NTLM in
        // toHttpCredentials and in preemptive auth.
        return (domain != null);
    }

    /**
     * @return true if domain exists and is not empty
     */
    private boolean hasDomainText() {
        return (domain != null && domain.length() > 0);
    }

    /**
     * @return the domain
     */
    public final String getDomain() {
        return domain;
    }

    // =============================
    // conversions
    // =============================

    /**
     * Lazy loads and retrieves the workstation associated with these credentials
     * 
     * @return name of current workstation
     */
    private String getWorkstation() {
        // lazy load workstation
        if (workstation == null) {
            InetAddress host = null;

            try {
                host = InetAddress.getLocalHost();
            } catch (UnknownHostException e) {
                // Failure to resolve the local host surfaces as an unchecked SecurityException
                // from toHttpCredentials.
                throw new SecurityException(
                    "Problem determining local host: " + e.getMessage(), e);
            }

            if (log.isDebugEnabled()) {
                StringBuilder msg = new StringBuilder();
                msg.append("Localhost Properties");
                msg.append("\n\thost address: " + host.getHostAddress());
                msg.append("\n\thost name: " + host.getHostName());
                msg.append("\n\tcanonical host name: " + host.getCanonicalHostName());
                log.debug(msg.toString());
            }

            String hostName = host.getCanonicalHostName();

            // determine 'computer' value for ntlm credentials
            // if fully-qualified, send 2nd-level domain to ntlm

            DomainName domainName = new DomainName(hostName);
            // Only names with at least two labels are passed to getDomain(2). Otherwise, or when
            // parsing fails, the full canonical host name is used.
            if (domainName.countLabels() >= 2) {
                try {
                    workstation = domainName.getDomain(2);
                } catch (DomainNameException e) {
                    log.warn("Problem parsing domain name: " + e.getMessage());
                }
            }

            if (workstation == null) {
                // couldn't determine 2nd-level domain
                // revert to using full host name
                workstation = hostName;
            }

            log.debug("Using workstation name: " + workstation);
        }

        // The result is cached in the field, so the host lookup runs at most once per instance.
        return this.workstation;
    }

    /**
     * @return Apache HTTP client version of these domain credentials
     */
    public final Credentials toHttpCredentials() {
        Credentials creds;

        // use ntlm if domain is available
        if (hasDomain()) {
            log.debug(
                "Configuring NTLM http credentials: " + getQualifiedUsername(false) 
                + "; ********; " 
                + getWorkstation() + "; " + domain);

            // The username is passed unqualified and the domain separately. getWorkstation is
            // called twice, but the second call returns the cached value.
            creds = new NTCredentials(getQualifiedUsername(false), password, 
                getWorkstation(), domain);
        } else {
            log.debug(
                "Configuring username/password http credentials: " + getQualifiedUsername(false) 
                + "; ********");

            creds = new UsernamePasswordCredentials(getQualifiedUsername(false), password);
        }

        return creds;
    }

    /**
     * Determine if credentials match between domain credentials objects Object values must match
     * exactly: empty, null, and populated do not all match with each other.
     * 
     * @param otherCredentials instance to compare with
     * @return true if domain/username/password matches
     */
    public final boolean matches(DomainCredentials otherCredentials) {
        // return value
        boolean matches = true;

        // Usernames are compared with the domain prepended, so "CORP\\bob" differs from "bob",
        // while "\\bob" equals "bob" because an empty domain is not prepended.
        String myUsername = getQualifiedUsername(true);
        String myPassword = this.password;
        String theirUsername = otherCredentials.getQualifiedUsername(true);
        // Raw passwords are compared, so null and "" do not match each other.
        String theirPassword = otherCredentials.password;

        // verify usernames are both exist or both don't exist
        if (myUsername == null && theirUsername != null) {
            matches = false;
        } else if (myUsername != null && theirUsername == null) {
            matches = false;

            // verify passwords are both exist or both don't exist
        } else if (myPassword == null && theirPassword != null) {
            matches = false;
        } else if (myPassword != null && theirPassword == null) {
            matches = false;

            // verify usernames match
        } else if (myUsername != null && theirUsername != null
            && !myUsername.equals(theirUsername)) {
            matches = false;

            // verify passwords match
        } else if (myPassword != null && theirPassword != null
            && !myPassword.equals(theirPassword)) {
            matches = false;
        }

        return matches;
    }

    @Override
    public String toString() {
        // The password is masked and the domain is not included.
        return "Credentials [username=" + username + ", password=********]";
    }

    /**
     * Rethrows the given throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
