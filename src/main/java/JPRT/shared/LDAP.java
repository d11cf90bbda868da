package JPRT.shared;

import java.io.IOException;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class LDAP {
    private static String TIMEOUT = "2000";
    private static String SUBTREE = "ou=people,dc=sun,dc=com";

    private static DirContext connect() throws NamingException {
        Hashtable<String, String> env = new Hashtable<>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put("com.sun.jndi.ldap.connect.pool", "true");
        env.put(Context.PROVIDER_URL, Globals.getLdapUrl());
        // JNDI connect timeout, in milliseconds; with pooling on, connections are reused.
        env.put("com.sun.jndi.ldap.connect.timeout", TIMEOUT);

        return new InitialDirContext(env);
    }

    private static String findEmail(DirContext ctx, String id) throws NamingException {
        SearchControls ctls = new SearchControls();

        ctls.setReturningAttributes(new String[] { "mail" });
        ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);

        // The id is passed as a filter argument so that it gets escaped
        String filter = "(|(uid={0})(employeenumber={0})(mail={0}@corp.example))";
        // The id fills {0} in three places, so it matches a uid, an employee number or the mail
        // local part.
        NamingEnumeration ne = ctx.search(
                SUBTREE,
                filter,
                new Object[] { id },
                ctls
                );

        // If no search results, we throw a NameNotFoundException
        if (!ne.hasMore()) {
            throw new NameNotFoundException(id);
        }

        // Get first search result.
        SearchResult sr = (SearchResult) ne.next();

        // if there was another, throw name not unique
        if (ne.hasMore()) {
            // An ambiguous id is an error rather than taking the first match.
            ne.close();
            throw new NamingException("User id not unique: "+id);
        }

        // Only the first value of the mail attribute is returned; an entry without one gives null
        Attribute mail = sr.getAttributes().get("mail");
        return (mail == null) ? null : (String)mail.get();
    }

    /**
     * Returns null when no entry matches or the entry has no mail; other naming errors propagate,
     * and the context is closed either way.
     */
    public static String findEmail(String id) throws IOException, NamingException {
        String email = null;
        DirContext ctx = null;
        try {
            ctx = connect();
            email = LDAP.findEmail(ctx,id);
        } catch (NameNotFoundException e) {
            Globals.detail(e,"Exception: NameNotFoundException for:"+id);
        } finally {
            if (ctx != null)
                ctx.close();
        }
        return email;
    }
}
