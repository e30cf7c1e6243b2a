/*
 * Fetches the meeting info document using the login cookies and copies selected element texts into
 * the LiveSession. buildParams sends the request to hostUrl. onBytes parses the reply as XML and
 * takes the text of the first element named by each PARAM_NAMES entry. Each text goes into the
 * matching slot of an array, which is then passed to setParams. Any parse failure is swallowed,
 * and the session's parameters are left as they were.
 */
package com.belrefen.zhibo.bbb.session;

import java.io.ByteArrayInputStream;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import com.belrefen.util.http.RequestContext;
import com.belrefen.util.http.RequestTask;
import com.belrefen.zhibo.model.LiveSession;
import com.belrefen.zhibo.bbb.connection.LiveController;

/**
 * Requests the URL held in hostUrl, which ServerConfigLoader sets from host, so it must run
 * after that loader. Reads one text value per PARAM_NAMES entry.
 */
public final class ModuleListLoader extends RequestTask {

    private LiveSession connectionInfo;

    public ModuleListLoader(final RequestContext context, final LiveSession info) {
        super(context, LiveController.TASK_MEETING_INFO);
        this.connectionInfo = info;
        this.method = 1;
    }

    @Override
    protected Map<String, String> buildParams() {
        this.url = this.connectionInfo.hostUrl;
        this.cookies = this.connectionInfo.cookies;
        return null;
    }

    @SuppressWarnings("resource")
    @Override
    protected boolean onBytes(final byte[] bytes) throws Exception {
        try {
            if (bytes != null) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                try {
                    // External entities are switched off where the parser allows it. A parser that
                    // rejects these features still parses the reply with its default settings.
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (ParserConfigurationException e) {
                    // Parser does not support these features
                }
                DocumentBuilder builder = factory.newDocumentBuilder();
                ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
                Document doc = builder.parse(inputStream);
                int paramCount = LiveSession.PARAM_NAMES.length;
                String[] params = new String[paramCount];
                // An absent tag leaves its slot null. For example, if the second name has no
                // element, params[1] stays null while the other slots are filled.
                for (int i = 0; i < paramCount; i++) {
                    NodeList list = doc.getElementsByTagName(LiveSession.PARAM_NAMES[i]);
                    if (list != null && list.getLength() > 0) {
                        params[i] = list.item(0).getTextContent();
                    }
                }
                this.connectionInfo.setParams(params);
            }
        } catch (Exception e) {
        }
        // True is returned whether or not parsing succeeded.
        return true;
    }
}
