/*
 * Loads an RF command file with JDOM and turns each CommandSet element under the root into a
 * CommandSet object. Each object gets a name, a running id, a technology, a description, two
 * timing values, and ordered transmit-on and transmit-off lists that hold both commands and
 * prefixed sleep entries. The file path comes from a shared-preference setting, with a fixed file
 * on external storage as the fallback. After the sets are built, parseXML stores three root-level
 * texts in fields, so callers read them through the getters only after a parse has succeeded.
 */
package com.tools.runin.util;

import android.util.Log;

import com.tools.runin.MainActivity;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class RFTPMaxXmlParseHandler
{

  private static final String TAG = "RFTPXMLParser";
  private int CommandSetId = 1;
  private CommandSet ConstructingCommandSet;
  private ArrayList<CommandSet> ConstructingCommandSetList;
  private String TurnOnDebugPortCommand;
  private String WriteCommandSetPath;
  private String FTMCommand;

  /**
   * Returns null, rather than throwing, when the file cannot be read or parsed. Once the document
   * is loaded, missing or malformed content inside a CommandSet ends the call with a runtime
   * exception, and no partial list is returned. The root-level fields are set only when every set
   * has been built.
   */
  public ArrayList<CommandSet> parseXML()
      throws JDOMException, IOException
  {
    // get XML file from Path
    SAXBuilder mSAXBuilder = new SAXBuilder();
    // Do not resolve external entities from the command file
    mSAXBuilder.setEntityResolver(new EntityResolver() {
      @Override
      public InputSource resolveEntity(String publicId, String systemId) {
        return new InputSource(new StringReader(""));
      }
    });
    Document mDocument;
    try {
      Log.d(TAG, "RunItXmlParseJODM LoadFile Start");
      // A null or empty preference value falls back to /sdcard/download/runit.xml, so a missing
      // setting still leads to a parse attempt.
      String Path = SharePreferenceUtil.getConfigTestPathValues(MainActivity.getInstance(),"rf_max_power_command_path");
      File file = null;
      if(Path != null && !Path.equals("")){
          file = new File(Path);
      }else{
          file = new File("/sdcard/download/runit.xml");
      }
      Log.d(TAG, "Command Path=" + file);
      mDocument = mSAXBuilder.build(file);
      Log.d(TAG, "RunItXmlParseJODM LoadFile Finished");
    } catch (JDOMException e) {
      Log.d(TAG, "RunItXmlParseJODM LoadFile JDOMException" + e.toString());
      e.printStackTrace();
      return null;
    } catch (IOException e) {
      Log.d(TAG, "RunItXmlParseJODM LoadFile IOException" + e.toString());
      e.printStackTrace();
      return null;
    }
    // Get XML data by JDOM
    Element root = mDocument.getRootElement();
    // Only direct CommandSet children of the root are read, in document order. A root with none of
    // them gives an empty list rather than null.
    List CommandSetList = root.getChildren("CommandSet");
    ArrayList<CommandSet> ConstructingCommandSetList = new ArrayList<CommandSet>();
    // Construct CommandSet List
    for (Object ThisCommandSet : CommandSetList) {
      Element ThisCommandSetElement = (Element) ThisCommandSet;
      // Construct attribute Name
      String a_CommandSetName = ThisCommandSetElement
          .getAttributeValue("name");
      Log.d(TAG, "Get CommandSetName=" + a_CommandSetName);
      // Ids come from an instance counter that is never reset. Three sets parsed in a first call
      // get ids 1 to 3, and a second call on the same handler starts at 4.
      ConstructingCommandSet = new CommandSet(a_CommandSetName,
          CommandSetId);
      CommandSetId++;
      Log.d(TAG, "New CommandSet, Name="
          + ConstructingCommandSet.getCommandSetName() + "  Id="
          + ConstructingCommandSet.getCommandSetId());
      // Set v_Technology
      String v_Technology = ThisCommandSetElement
          .getChildText("Technology");
      Log.d(TAG, "Get Technology=" + v_Technology);
      ConstructingCommandSet.setTechnology(v_Technology);
      // Set v_Description
      String v_Description = ThisCommandSetElement
          .getChildText("Description");
      Log.d(TAG, "Get Description=" + v_Description);
      ConstructingCommandSet.setDescription(v_Description);
      // Set v_ThisModemCmdDurationMillis
      int v_ThisModemCmdDurationMillis = Integer
          .valueOf(ThisCommandSetElement
              .getChildText("ThisModemCmdDurationMillis"));
      // The child text is passed to Integer.valueOf untrimmed, so a missing element or a value
      // such as " 500 " throws NumberFormatException. The same applies to
      // ToNextModemCmdDelayMillis below.
      Log.d(TAG, "Get ThisModemCmdDurationMillis="
          + v_ThisModemCmdDurationMillis);
      ConstructingCommandSet
          .setThisModemCmdDurationMillis(v_ThisModemCmdDurationMillis);
      // Set v_ToNextModemCmdDelayMillis
      int v_ToNextModemCmdDelayMillis = Integer
          .valueOf(ThisCommandSetElement
              .getChildText("ToNextModemCmdDelayMillis"));
      Log.d(TAG, "Get ToNextModemCmdDelayMillis="
          + v_ToNextModemCmdDelayMillis);
      ConstructingCommandSet
          .setToNextModemCmdDelayMillis(v_ToNextModemCmdDelayMillis);
      // Construct TxOnCommandSet
      ArrayList<String> ConstructingTxOnCommandSet = new ArrayList<String>();
      // Traverse Commands (first layer)
      for (Object ThisCommandStream : ThisCommandSetElement.getChild(
          "TxOnCommandSet").getChildren("Command")) {
        // A CommandSet with no TxOnCommandSet child makes getChild return null and fails before
        // this loop. Likewise, a missing TxOffCommandSet fails the second loop.
        Element ThisCommandStreamElement = (Element) ThisCommandStream;
        String a_CommandStreamElementType = ThisCommandStreamElement
            .getAttributeValue("type");
        String a_CommandStreamElement_Command = ThisCommandStreamElement
            .getText();
        // Only the type "command", compared without case, keeps its text as is; every other type,
        // or none, becomes a sleep entry, so commands and sleeps share one ordered list.
        if ("command".equalsIgnoreCase(a_CommandStreamElementType)) {
          Log.d(TAG, "Get TxOnCommandSet Command="
              + a_CommandStreamElement_Command);
          ConstructingTxOnCommandSet.add(a_CommandStreamElement_Command);
        }
        // Add sleep command to TxOnCommandSet with a ZZ prefix
        else {
          Log.d(TAG, "Get TxOnCommandSet Sleep="
              + a_CommandStreamElement_Command);
          // For example, a Command element with type "sleep" and text 500 is stored as "ZZ500", in
          // its place among the commands.
          ConstructingTxOnCommandSet.add("ZZ"
              + a_CommandStreamElement_Command);
        }
      }
      // Add TxOnCommandSet to ConstructingCommandSet
      ConstructingCommandSet.setTxOnCommandSet(ConstructingTxOnCommandSet);
      // Construct TxOffCommandSet
      ArrayList<String> ConstructingTxOffCommandSet = new ArrayList<String>();
      // Traverse Commands (first layer)
      for (Object ThisCommandStream : ThisCommandSetElement.getChild(
          "TxOffCommandSet").getChildren("Command")) {
        Element ThisCommandStreamElement = (Element) ThisCommandStream;
        String a_CommandStreamElementType = ThisCommandStreamElement
            .getAttributeValue("type");
        String a_CommandStreamElement_Command = ThisCommandStreamElement
            .getText();
        // The same type rule as the TxOn list applies here, so a Command with no type attribute is
        // stored as a sleep entry.
        if ("command".equalsIgnoreCase(a_CommandStreamElementType)) {
          Log.d(TAG, "Get TxOffCommandSet Command="
              + a_CommandStreamElement_Command);
          ConstructingTxOffCommandSet.add(a_CommandStreamElement_Command);
        }
        // Add sleep command to TxOffCommandSet with a ZZ prefix
        else {
          Log.d(TAG, "Get TxOffCommandSet Sleep="
              + a_CommandStreamElement_Command);
          ConstructingTxOffCommandSet.add("ZZ"
              + a_CommandStreamElement_Command);
        }
      }
      // Add TxOffCommandSet to ConstructingCommandSet
      ConstructingCommandSet
          .setTxOffCommandSet(ConstructingTxOffCommandSet);
      // Collect ConstructingCommandSet to List
      ConstructingCommandSetList.add(ConstructingCommandSet);
    }

    // Prepare TurnOnDebugPortCommand; each of these three is null when the file leaves it out
    TurnOnDebugPortCommand = root.getChildText("TurnOnDebugPortCommand");
    // These values are read once per successful parse, after all sets are built, and each call
    // overwrites what the previous one stored.
    Log.d(TAG, "TurnOnDebugPortCommand=" + TurnOnDebugPortCommand);

    // Prepare WriteCommandSetPath
    WriteCommandSetPath = root.getChildText("WriteCommandSetPath");
    Log.d(TAG, "WriteCommandSetPath=" + WriteCommandSetPath);
    
    //Prepare FTMCommand
    FTMCommand = root.getChildText("FTMCommand");
    Log.d(TAG, "FTMCommand=" + FTMCommand);

    // Return Constructing CommandSet List
    return ConstructingCommandSetList;
  }

  /**
   * The getters return values from the last parseXML that got past loading, and null before that.
   * A setter's value lasts only until the next such parse.
   */
  public String getTurnOnDebugPortCommand()
  {
    return TurnOnDebugPortCommand;
  }
  public void setTurnOnDebugPortCommand(String turnOnDebugPortCommand)
  {
    TurnOnDebugPortCommand = turnOnDebugPortCommand;
  }
  public String getWriteCommandSetPath()
  {
    return WriteCommandSetPath;
  }
  public void setWriteCommandSetPath(String writeCommandSetPath)
  {
    WriteCommandSetPath = writeCommandSetPath;
  }
  public String getFTMCommand()
  {
    return FTMCommand;
  }
  public void setFTMCommand(String fTMCommand)
  {
    FTMCommand = fTMCommand;
  }
  
}
