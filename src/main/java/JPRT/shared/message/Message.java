package JPRT.shared.message;

import JPRT.shared.Globals;
import JPRT.shared.transported.CapabilitiesID;
import JPRT.shared.transported.PlatformID;
import JPRT.xml.XmlDocument;
import JPRT.xml.XmlElement;
import JPRT.xml.XmlHooks;
import JPRT.xmltransport.Packer;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * A generic message that is an envelope around an XML document
 * that is sent/received from the client/server.
 */
public class Message {

  /*
   * Types of messages Elements
   */

  // Message field
  private static final String ROOT_ELEM_NAME = "Message";

  // Messages
  public static final String REPLIES_ELEM_NAME            = "ReplyElement";
  public static final String TEST_STATUS_ELEM_NAME        = "testStatus";
  public static final String BUILD_STATUS_ELEM_NAME       = "buildStatus";
  public static final String JOB_STATUS_ELEM_NAME         = "jobStatus";
  public static final String BUILD_TARGET_ELEM_NAME       = "buildTarget";
  public static final String TEST_TARGET_ELEM_NAME        = "testTarget";
  public static final String CAPABILITIES_ELEM_NAME       = "capabilities";

  /*
   * XML Message Attributes
   */

  public static final String ARGS_ATTR                = "args";
  /**
   * className, isReply and messageID go on the root element; the public attributes are read from
   * the primary element.
   */
  private static final String CLASS_NAME_ATTR         = "className";
  public static final String PLATFORM_ATTR            = "platform";
  public static final String COMMENT_ATTR             = "comment";
  public static final String COMPLETED_SUCCESSFULLY_ATTR="completedSuccessfully";
  public static final String TO_FILE_NAME_ATTR        = "toFileName";
  public static final String FROM_FILE_NAME_ATTR      = "fromFileName";
  public static final String HOSTNAME_ATTR            = "hostname";
  public static final String INSTANCE_ATTR            = "instance";
  public static final String IS_ACCEPTING_WORK_ATTR   = "isAcceptingWork";
  public static final String IS_FATAL_ATTR            = "isFatal";
  private static final String IS_REPLY_ATTR           = "isReply";
  public static final String JOB_ID_ATTR              = "jobID";
  public static final String MESSAGE_ATTR             = "message";
  private static final String MESSAGE_ID_ATTR         = "messageID";
  public static final String PERMISSIONS_ATTR         = "permissions";
  public static final String REPLIES_ATTR             = "value";
  public static final String TIMEOUT_ATTR             = "timeout";
  public static final String TIME_STAMP_ATTR          = "timeStamp";
  public static final String USER_ID_ATTR             = "userID";
  public static final String WORK_TYPE_ATTR           = "workType";

  /*
   * Types of work requested from a client
   */

  // Work type of JAVA_PRODUCT
  public static final String DEFAULT_WORK_TYPE        = "JAVA_PRODUCT";

  /*
   * Instance variables
   */

  // Out of band data is written after the xml header is sent
  private final OutOfBandData outOfBandData;

  // XML document representation of this message
  private final XmlDocument document;

  // Copy constructor
  public Message(final Message message) {
    // The copy re-parses the serialized text, so it gets its own XML tree. The out-of-band data
    // object is shared, not copied.
    document      = XmlHooks.newXmlDocument(message.document.toString());
    outOfBandData = message.outOfBandData;

    XmlElement root = document.getRootElement();
    // A received or copied document must carry the three root attributes that the third
    // constructor always writes.
    root.checkAttr(MESSAGE_ID_ATTR);
    root.checkAttr(IS_REPLY_ATTR);
    root.checkAttr(CLASS_NAME_ATTR);
  }

  /**
   * Construct a new XML Message object from an existing xml document
   */
  public Message(final String xml,
                 final OutOfBandData outofBandData) {
    document      = XmlHooks.newXmlDocument(xml);
    outOfBandData = outofBandData;

    XmlElement root = document.getRootElement();
    root.checkAttr(MESSAGE_ID_ATTR);
    root.checkAttr(IS_REPLY_ATTR);
    root.checkAttr(CLASS_NAME_ATTR);
  }

  /**
   * Construct a new XML Message object
   */
  public Message(final long messageID,
                 final boolean isReply, 
                 final OutOfBandData outOfBandData) {

    document = XmlHooks.newXmlDocument();
    this.outOfBandData = outOfBandData;

    // The root "Message" element holds the id, the reply flag and the runtime class name.
    // convertToMessageClass() later rebuilds the subclass from that name.
    XmlElement root = document().createElement(ROOT_ELEM_NAME);
    document.setRootElement(root);

    root.setAttribute(MESSAGE_ID_ATTR, String.valueOf(messageID));
    root.setAttribute(IS_REPLY_ATTR, String.valueOf(isReply));
    // getClass() yields the concrete subclass even though this runs inside the Message
    // constructor.
    root.setAttribute(CLASS_NAME_ATTR, this.getClass().getName());
  }

  /** @description Return a handle to the document for which this is a message */
  public XmlDocument document() { return document; }

  /** @description Return the root the xml document */
  public XmlElement getRootElement() { return document.getRootElement(); }

  /** @description Return the xml element one level down from the root */
  public XmlElement getPrimaryElement() {
    XmlElement e = getRootElement();
    // Every attribute accessor below depends on the root having exactly one child element, which
    // CommandMessage adds when it is built.
    e.checkChildCount(1);
    return e.getFirstChild();
  }

  /** @description Return the messageID as a scalar */
  public long getMessageId() {
    return getRootElement().getLongAttribute(MESSAGE_ID_ATTR);
  }

  /** @description Return true if this message is a reply */
  public boolean isReply() {
    return getRootElement().getBooleanAttribute(IS_REPLY_ATTR);
  }

  /** @description Return any out of band data that may be associated with the message */
  public OutOfBandData getOutOfBandData() { return outOfBandData; }

  /** @description Return the class implementing this message */
  private Class messageClass() {
    String name = getRootElement().getAttributeValue(CLASS_NAME_ATTR);
    Class messageClass = null;
    try { 
      // The class is loaded without running its static initializers, and only Message subclasses
      // are accepted.
      Class namedClass = Class.forName(name, false, Message.class.getClassLoader());
      if (Message.class.isAssignableFrom(namedClass)) {
        messageClass = namedClass;
      }
      else {
        Globals.warning("Not a message class: " + name);
      }
    }
    catch (ClassNotFoundException cnfe) {
      Globals.warning(cnfe, "Cannot find message class");    
    }

    // Sanity check
    assert(messageClass != null) : "Message type lookup failed.";
    // With assertions disabled, a failed lookup returns null here.
    return messageClass;
  }

  /** @description Return the most derived Message class for this Message */
  public Message convertToMessageClass() {
    Message message = null;
    Class correctType = messageClass();
    // A message that is already of the recorded class is returned as it is. Otherwise the class
    // needs a public constructor taking a Message. On any reflection failure null is returned
    // after a warning.
    if (correctType == null) {
      message = null;
    }
    else if (!correctType.isInstance(this)) {
      Class[] parameters = new Class[1];
      Message[] arguments = new Message[1];
      parameters[0] = Message.class;
      arguments[0] = this;
      try {
        Constructor constructor = correctType.getConstructor(parameters);
        message = (Message) constructor.newInstance((Object[])arguments);
      }
      catch (IllegalAccessException e) {
        Globals.warning(e,"IllegalAccessException creating: " + correctType.toString());    
      }
      catch (NoSuchMethodException e) {
        Globals.warning(e,"NoSuchMethodException creating: " + correctType.toString());    
      }
      catch (InvocationTargetException e) {
        Globals.warning(e,"InvocationTargetException creating: " + correctType.toString());   
      }
      catch (InstantiationException e) {
        Globals.warning(e,"InstantiationException creating: " + correctType.toString());
      }
    }
    else {
      message = this;
    }
    return message;
  }

  @Override
  public String toString() {
    return document.toString(true);
  }

  /** @description Return a one line summary of the message */
  public String getSummary() {
    return "MessageSummary[" + "name=" + 
                               getRootElement().getAttributeValue(CLASS_NAME_ATTR) +
                               ",id="+getMessageId()+"]";
  }

// ************************************************************************
// Convenience access to common message attributes
// ************************************************************************

  /** @description Convenience method to return value of primary element's attribute as String */
  private String getString(final String attr) {
    // These attributes live on the primary element, not on the root.
    return getPrimaryElement().getAttributeValue(attr);
  }

  /** @description Return the value of the fromFileName attribute */
  public String getFromFileName() {
    return getString(FROM_FILE_NAME_ATTR);
  }

  /** @description Return the value of the toFileName attribute */
  public String getToFileName() {
    return getString(TO_FILE_NAME_ATTR);
  }

  /** @description Return the value of the permissions attribute */
  public String getPermissions() {
    return getString(PERMISSIONS_ATTR);
  }

  /** @description Return the value of the jobID attribute */
  public String getJobID() {
    return getString(JOB_ID_ATTR);
  }

  /** @description Return the value of the userID attribute */
  public String getUserID() {
    return getString(USER_ID_ATTR);
  }

  /** @description Return the value of the comment attribute */
  public String getComment() {
    return getString(COMMENT_ATTR);
  }

  /** @description Return the value of the workType attribute */
  public String getWorkType() {
    return getString(WORK_TYPE_ATTR);
  }

  /** @description Return the value of the hostname attribute */
  public String getHostname() {
    return getString(HOSTNAME_ATTR);
  }

  /** @description Return the value of the instance attribute */
  public String getInstance() {
    return getString(INSTANCE_ATTR);
  }

  /** @description Return the value of the platform attribute */
  public PlatformID getPlatform() {
    return PlatformID.fromString(getString(PLATFORM_ATTR));
  }

  /** @description Return the value of the primary element name */
  public String getName() {
    return getPrimaryElement().getName();
  }

  /** @description Return the encapsulated capabilities attribute */
  public CapabilitiesID getCapabilities() {
    Packer packer = new Packer();
    // Capabilities travel as a packed child element rather than as an attribute.
    return (CapabilitiesID)packer.unpack(getPrimaryElement().getChild(Message.CAPABILITIES_ELEM_NAME));
  }

  /** @description Return the value of the isAcceptingWork attribute */
  public boolean isAcceptingWork() {
    return getPrimaryElement().getBooleanAttribute(IS_ACCEPTING_WORK_ATTR);
  }

  /** @description Return the value of the timeout attribute */
  public int getTimeout() {
    return getPrimaryElement().getIntAttribute(TIMEOUT_ATTR);
  }

}
