package com.belrefen.zhibo.bbb.session;

import java.io.ByteArrayInputStream;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.belrefen.util.http.RequestContext;
import com.belrefen.util.http.RequestTask;
import com.belrefen.zhibo.model.LiveSession;
import com.belrefen.zhibo.bbb.connection.LiveController;

/**
 * Fetches the server configuration XML. Fills baseUrl, hostUrl, port and the module parameters
 * into the LiveSession.
 */
public final class ServerConfigLoader extends RequestTask {

    private LiveSession connectionInfo;

    public ServerConfigLoader(final RequestContext context, final LiveSession info) {
        super(context, LiveController.TASK_SERVER_CONFIG);        // Task ID 2: Load server configuration
        this.connectionInfo = info;
        this.method = 1;
    }

    @Override
    protected Map<String, String> buildParams() {
        // Config URL with the current time appended
        this.url = this.connectionInfo.configXmlUrl + System.currentTimeMillis();
        // Session cookies from the login
        this.cookies = this.connectionInfo.cookies;
        return null;
    }

    @Override
    protected boolean onBytes(final byte[] data) throws Exception {
        try {
            if (data != null) {
                // Parse XML configuration document
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                try {
                    // External entities are turned off so the document cannot pull in outside
                    // content. A parser that rejects these features still parses with its
                    // defaults.
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (ParserConfigurationException e) {
                    // Parser does not support these features
                }
                DocumentBuilder builder = factory.newDocumentBuilder();
                ByteArrayInputStream input = new ByteArrayInputStream(data);
                Document doc = builder.parse(input);

                // Extract application attributes (uri, host, port)
                NamedNodeMap appAttrs = doc.getElementsByTagName("application").item(0).getAttributes();

                Node uriNode = appAttrs.getNamedItem("uri");
                this.connectionInfo.baseUrl = uriNode.getNodeValue();

                Node hostNode = appAttrs.getNamedItem("host");
                // The host value goes into hostUrl, which ModuleListLoader later uses as its
                // request URL.
                this.connectionInfo.hostUrl = hostNode.getNodeValue();

                Node portNode = appAttrs.getNamedItem("port");
                // Without a port attribute the default is 1935 for RTMP and 443 otherwise.
                if (portNode == null) {
                    // Default port depends on useRtmp
                    if (this.connectionInfo.useRtmp) {
                        this.connectionInfo.port = "1935";
                    } else {
                        this.connectionInfo.port = "443";
                    }
                } else {
                    this.connectionInfo.port = portNode.getNodeValue();
                }

                // Parse modules configuration
                NodeList modulesNode = doc.getElementsByTagName("modules");
                // getElementsByTagName returns a list, never null, so this block runs even without
                // <modules>.
                if (modulesNode != null) {
                    // MODULE_KEYS holds pairs of module name and attribute name
                    NodeList moduleList = doc.getElementsByTagName("module");
                    int moduleCount = moduleList.getLength();
                    int paramCount = LiveSession.MODULE_KEYS.length;
                    // MODULE_KEYS holds name/attribute pairs, so there is one slot per pair: pair
                    // index j maps to slot j >> 1, e.g. j = 4 maps to slot 2.
                    String[] moduleParams = new String[paramCount >> 1];
                    
                    for (int i = 0; i < moduleCount; i++) {
                        NamedNodeMap attrs = moduleList.item(i).getAttributes();
                        
                        Node nameNode = attrs.getNamedItem("name");
                        String moduleName = null;
                        if (nameNode != null) {
                            moduleName = nameNode.getNodeValue();
                        }
                        
                        if (moduleName != null) {
                            String value = null;
                            for (int j = 0; j < paramCount; j = j + 2) {
                                // Match module name and extract corresponding parameter
                                if (moduleName.equals(LiveSession.MODULE_KEYS[j])) {
                                    Node node = attrs.getNamedItem(LiveSession.MODULE_KEYS[j + 1]);
                                    if (node != null) {
                                        value = node.getNodeValue();
                                    }
                                    // A matching module without the attribute stores null. A later
                                    // module with the same name overwrites an earlier one.
                                    moduleParams[j >> 1] = value;
                                }
                            }
                        }
                    }
                    
                    // Store extracted module parameters
                    this.connectionInfo.setParamValues(moduleParams);
                }
            }
        } catch (Exception e) {
            // A parse error clears baseUrl, which LiveController reads as a failed load.
            this.connectionInfo.baseUrl = null;
            return false;
        }
        // RequestTask ignores this value; a null baseUrl is what reports a failed load.
        return true;
    }
}
