package com.obbetec.jxl.event;

import com.obbetec.jxl.dom.JXLElement;

/**
* Listener interface used by applications needing to receive notification
* of changes to the contents of a {@link com.obbetec.jxl.dom.JXLDocument}.
*/
public interface JXLDocumentListener
{

   /** Receives information about a modified element.
       @param e the new or changed element **/
   public void elementChanged (JXLElement e);

} // JXLDocumentListener
