package JPRT.shared;

import JPRT.shared.external.ExternalCmd;
import JPRT.shared.external.ReturnValue;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.naming.NamingException;

/**
 * This class handles all the work involved in sending email from jprt.
 */
public class Email extends PrintWriter {

  private final String to;
  private final String cc;
  private final File outputFile;
  private String subject;
  private File inputFile;
  // True when outputFile is a temporary file, which send deletes once mailx has read it.
  private final boolean temporary;

  /**
   * Constructs and sets the appropriate mail variables and such.
   * Does not actually write or send.
   */
  public Email(final String to, final String cc, final String filename) {
      // Text printed through this PrintWriter collects in the StringWriter, and send reads it back
      // as the message body.
      super(new StringWriter());
      this.to      =  to;
      this.cc      =  cc;
      this.subject = null;
      this.inputFile = null;
      this.temporary = (filename == null);

      // Try to make a tempfile for the output
      File outFile = null;

      try {
          if (filename == null) {
            outFile = File.createTempFile("jprt", ".txt");
          } else {
            outFile = new File(filename);
          }

          // Any existing file is deleted and recreated so the output starts empty. Failures here
          // are only warned about.
          if (outFile.exists())
          {
              if (outFile.delete() == false) {
                  Globals.warning("Could not delete email outfile");
              }
          }

          if (outFile.createNewFile() == false) {
              Globals.warning("Trouble creating email outfile");
          }

      } catch (IOException e) {
          Globals.warning(e, "IOException cannot create email file");
      }
      // If createTempFile threw, outputFile is null here.
      outputFile = outFile;
  }

  // Convenience constructor using a temporary output file
  public Email(final String to, final String cc) {
      this(to, cc, null);
  }

  /**
   * Sets the subject of the email.
   */
  public void setSubject(final String subject) {
      this.subject = subject;
  }

  /**
   * Sets the file to include in the emails content.
   */

  public void setInputFile(final File f) {
      inputFile = f;
  }

  /**
   * Where the work of writing the email and sending is done.
   */
  public int send()
  throws IOException, InterruptedException {

      int rc = -1;
      BufferedWriter buf = null;
      String body = "";
      Globals.detail("Sending mail to " + to);

      // The prefix is added to a copy, so each call to send prefixes "JPRT: " once.
      String subject = this.subject;
      if (subject == null) {
        // A missing subject is sent as the literal text "null".
        subject = "null";
      }

      // Set Subject
      subject = "JPRT: " + subject;

      try {
          // Emails have mail headers before the message body
          body += "To:  " + to + "\n";
          if (cc != null) {
              body += "Cc:  " + cc + "\n";
          }
          body += "Subject:  " + subject + "\n";

          // Add a blank line to separate the headers from the body
          body += "\n";

          // Repeat the subject at the start of the body
          body += "\n" + subject + "\n";

          // The text written to this PrintWriter
          body += ((StringWriter) out).toString() + "\n";

          // Write the message to the output file
          buf = new BufferedWriter(new FileWriter(outputFile));
          buf.write(body);

          // An input file that is missing or unset is skipped without a warning.
          if (inputFile != null) {
              if (inputFile.exists()) {
                  MiscUtils.copy(inputFile, buf);
              }
          }
          buf.flush();

          buf.close();
          // Cleared after closing, so the cleanup below runs only when an IOException happened
          // before the close.
          buf = null;

          // Send the email file
          final String command = "mailx -t < " +
              MiscUtils.cleanupPath(outputFile.getPath());

          final ReturnValue rv =
              ExternalCmd.evalShell(command, new File("."));

          if (rv.isOk() == false) {
              Globals.warning("Mailx seems to have failed: " + command);
          } else if (temporary) {
              outputFile.delete();
          }

          // The return value is mailx's exit value. It stays -1 if an IOException came first.
          rc = rv.getValue();
      }
      catch (IOException e) {
          Globals.warning(e, "During send of email");
      }

      if (buf != null) {
         Globals.warning("Could not send email: " + outputFile.getPath());
         try {
            buf.close();
         } catch (IOException e) {
             Globals.detail(e, "IOException closing BufferedWriter");
         }
      }

      return rc;
  }

  public static String getUserEmailAddress(String user) {
      String email = null;

      try {
          // Returns null when the LDAP lookup throws.
          email = LDAP.findEmail(user);
      } catch (IOException e) {
          Globals.detail(e, "IOException running LDAP findEmail");
      } catch (NamingException e) {
          Globals.detail(e, "NamingException running LDAP findEmail");
      }

      return email;
  }

}
