/*
 * Builds the Java-side view of one operation from its input and output messages, its
 * parameterOrder list and an optional binding operation, yielding a return type, an ordered
 * parameter array with IN, INOUT or OUT modes, header flags and fault descriptions. The
 * constructor captures the messages and then runs init() eagerly, so every getter sees finished
 * results. init() first splits the parts into input-only, shared and output-only lists and picks
 * at most one output-only part as the return value. It then builds the parameters, following
 * parameterOrder when present and input message order otherwise. Finally it marks header-bound
 * parameters and collects faults from the first part of each fault message.
 */
package com.obnefen.jaxrpc.f.c;

import com.obnefen.jaxrpc.SoapXsdConstants;
import com.obnefen.jaxrpc.f.d.g;
import com.obnefen.jaxrpc.f.d.l;
import com.obnefen.jaxrpc.f.d.n;
import com.obnefen.jaxrpc.f.d.o;
import com.obnefen.jaxrpc.f.d.r;
import com.obnefen.jaxrpc.f.d.w;
import com.obnefen.jaxrpc.f.d.x;
import com.obnefen.jaxrpc.f.d.y;
import com.obnefen.jaxrpc.i.b.JavaType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.ParameterMode;

import org.apache.log4j.Category;

public class OperationInfo extends BaseDataLayer implements OperationDataLayer {
    private static final Category log = Category.getInstance(OperationInfo.class);
    protected l wsdlOperation;
    protected n inputMessage;
    protected n outputMessage;
    protected List paramOrder;
    protected o[] wsdlInputParts;
    protected JavaType returnType;
    protected WsdlParameterInfo[] paramInfoArray;
    /**
     * Set to true at the start of init(); because the constructor calls init(), the lazy checks in
     * the getters do not run it again unless a subclass clears this flag.
     */
    protected boolean initialized = false;
    /**
     * Holds one FaultInfo per declared fault whose message has at least one part, in declaration
     * order.
     */
    protected List faultList = new ArrayList();
    protected g bindingOperation;
    /**
     * The single output-only part left after removing parameterOrder names; stays null when the
     * return type is void.
     */
    protected o returnPart;

    /**
     * The input is dereferenced unconditionally, so the operation must have one; the output is
     * optional. ns2Pkg and typeRepos are assigned before init() because init() calls
     * typeRepos.getType and getHolder, which would fail on an unset registry.
     */
    public OperationInfo(l wsdlOperation, g bindingOperation, Map ns2Pkg, com.obnefen.jaxrpc.e.TypeRegistry typeRepos,
            com.obnefen.jaxrpc.i.c.d.a context) {
        super(context);
        this.wsdlOperation = wsdlOperation;
        this.bindingOperation = bindingOperation;
        inputMessage = wsdlOperation.getInput().getInputMessage();
        if (wsdlOperation.getOutput() != null) {
            outputMessage = wsdlOperation.getOutput().getOutputMessage();
        }
        wsdlInputParts = inputMessage.getParts();
        paramOrder = wsdlOperation.getParameterOrder();

        this.ns2Pkg = ns2Pkg;
        this.typeRepos = typeRepos;
        init();
    }

    @Override
	public String getName() {
        return wsdlOperation.getName();
    }

    @Override
	public JavaType getReturnType() {
        // Normally a no-op check, since construction already ran init().
        if (!initialized)
            init();
        return returnType;
    }

    @Override
	public QName getReturnMessageQName() {
        if (outputMessage != null) {
            return outputMessage.getQName();
        } else {
            return null;
        }
    }

    @Override
	public Iterator getParameters() {
        if (!initialized)
            init();
        return new ParameterInfoIterator(paramInfoArray);
    }

    @Override
	public Iterator getFaults() {
        if (!initialized)
            init();
        return faultList.iterator();
    }

    /**
     * Reads faultList directly without the initialized check, relying on the constructor having
     * filled it.
     */
    @Override
	public boolean hasFaults() {
        if (faultList.size() > 0)
            return true;
        else
            return false;
    }

    /**
     * Only updates the Java type stored on the return part; the cached returnType field keeps its
     * old value, and nothing happens for a void return.
     */
    @Override
	public void setReturnType(JavaType newType) {
        if (returnPart != null) {
            returnPart.setJavaType(newType);
        }
    }

    /**
     * Shared parts are found with retainAll, so matching relies on the parts' equals method; with
     * no output message every part counts as input-only.
     */
    protected List getCommonList() {
        if (outputMessage != null) {
            List commonList = new ArrayList(inputMessage.getPartCollection());
            commonList.retainAll(outputMessage.getPartCollection());
            return commonList;
        } else {
            return new ArrayList();
        }
    }

    /**
     * The complement of getCommonList(): input parts minus those equal to an output part, again
     * matched through equals.
     */
    protected List getInputOnlyList() {
        List inputOnlyList = new ArrayList(inputMessage.getPartCollection());
        if (outputMessage != null) {
            inputOnlyList.removeAll(outputMessage.getPartCollection());
        }
        return inputOnlyList;

    }

    /**
     * Unlike the two lists above, shared parts are detected with compare(), a field-by-field
     * check, so a distinct object with equal name, Java type and element name is also dropped.
     */
    protected List getOutputOnlyList() {
        if (outputMessage != null) {
            List outputOnlyList = new ArrayList(outputMessage.getPartCollection());
            o part = null;
            for (Iterator i = outputOnlyList.iterator(); i.hasNext();) {
                part = (o) i.next();
                if (getInputPart(part) != null) {
                    i.remove();
                }
            }
            return outputOnlyList;
        } else {
            return new ArrayList();
        }
    }

    /**
     * Returns the first input part that compare() matches, or null when the output part appears
     * only in the output message.
     */
    private o getInputPart(o outputPart) {
        o part = null;
        for (Iterator i = inputMessage.getPartCollection().iterator(); i.hasNext();) {
            part = (o) i.next();
            if (compare(part, outputPart)) {
                return part;
            }
        }
        return null;
    }

    /**
     * Null-aware equality on name, Java type and element name, where two nulls count as equal.
     * Example: two parts named "a" with null Java types but different element names return false
     * at the third check.
     */
    private boolean compare(o part1, o part2) {
        if (part1.getName() != null) {
            if (!part1.getName().equals(part2.getName())) {
                return false;
            }
        } else {
            if (part2.getName() != null) {
                return false;
            }
        }
        if (part1.getJavaType() != null) {
            if (!part1.getJavaType().equals(part2.getJavaType())) {
                return false;
            }
        } else {
            if (part2.getJavaType() != null) {
                return false;
            }

        }
        if (part1.getElementName() != null) {
            if (!part1.getElementName().equals(part2.getElementName())) {
                return false;
            }
        } else {
            if (part2.getElementName() != null) {
                return false;
            }

        }

        return true;
    }

    /**
     * The steps must run in this order: the return part is chosen first, then parameters are built
     * from the same part lists, and header and fault marking read the finished paramInfoArray.
     */
    protected void init() {
        initialized = true;

        // Find out which part defines the return type.
        List outputOnlyList = getOutputOnlyList();
        // Copied so that outputOnlyList keeps the parameterOrder names and they can still be found
        // as OUT parameters further down.
        List outputAfterInputRemoved = new ArrayList(outputOnlyList);

        // Check to see if the outputOnlyList contains parts which are
        // part of the parameterOrder
        Iterator outputOnlyIt = outputAfterInputRemoved.iterator();
        o wsdlPart = null;
        // Example: output-only parts {result, extra} with parameterOrder [a, extra] leave only
        // result, which becomes the return part.
        if (paramOrder != null && paramOrder.size() != 0) {
            // If this leads to an removal of the return value
            // it should end up in hte paramInfoArray
            List returnValues = new ArrayList();
            while (outputOnlyIt.hasNext()) {
                wsdlPart = (o) outputOnlyIt.next();
                if (paramOrder.contains(wsdlPart.getName())) {
                    returnValues.add(wsdlPart);
                }
            }
            // Remove elements from the list
            Iterator removeIt = returnValues.iterator();
            while (removeIt.hasNext()) {
                wsdlPart = (o) removeIt.next();
                outputAfterInputRemoved.remove(wsdlPart);
            }
        }
        // Zero candidates gives the registry's void type and leaves returnPart null; exactly one
        // becomes the return part; two or more abort construction.
        if (outputAfterInputRemoved.size() == 0) {
            // We have a void return type
            returnType = typeRepos.getType(SoapXsdConstants.XSD_VOID);
        } else if (outputAfterInputRemoved.size() == 1) {
            // We have an return parameter
            returnType = getPartType((o) outputAfterInputRemoved.get(0), false);
            // Kept so that setReturnType, getReturnPartName and getReturnPartElement can reach the
            // chosen part later.
            returnPart = (o) outputAfterInputRemoved.get(0);
        } else
            throw new JAXRPCException(
                    "Illegal return type definition - the operation: "
                            + getName()
                            + " has more than one output part which is not listed as input part or listed in the parameterOrder attribute");

        List commonList = getCommonList();
        List inputOnlyList = getInputOnlyList();

        if (log.isDebugEnabled()) {
            StringBuffer sb = new StringBuffer();
            sb.append("CommonList: ");
            for (Iterator i = commonList.iterator(); i.hasNext();)
                sb.append(((o) i.next()).getName() + " ");
            log.debug(sb.toString());
        }

        if (log.isDebugEnabled()) {
            StringBuffer sb = new StringBuffer();
            sb.append("InputOnlyList: ");
            for (Iterator i = inputOnlyList.iterator(); i.hasNext();)
                sb.append(((o) i.next()).getName() + " ");
            log.debug(sb.toString());
        }

        // Tracks input parts not yet placed by parameterOrder; whatever remains is appended after
        // the ordered parameters.
        List copyOfInputList = new ArrayList(inputMessage.getPartCollection());
        if (log.isDebugEnabled()) {
            StringBuffer sb = new StringBuffer();
            sb.append("CopyOfInputList: ");
            for (Iterator i = copyOfInputList.iterator(); i.hasNext();)
                sb.append("copy: " + ((o) i.next()).getName() + " ");
            log.debug(sb.toString());
        }

        // Example: input {a, b, c}, output {b, r} with b shared and parameterOrder [c, r] gives a
        // void return and the parameters c IN, r OUT, a IN, b INOUT.
        if (paramOrder != null && paramOrder.size() != 0) {
            if (log.isDebugEnabled()) {
                log.debug("Entering param ordering algorithm part");
            }
            List paramInfoList = new ArrayList();
            WsdlParameterInfo paramInfo = null;
            for (Iterator i = paramOrder.iterator(); i.hasNext();) {
                paramInfo = new WsdlParameterInfo();
                String paramName = (String) i.next();
                if (log.isDebugEnabled()) {
                    log.debug("Handling parameterOrder name: " + paramName);
                }
                // Each name is looked up first among input-only parts (IN), then shared parts
                // (INOUT), then output-only parts (OUT), and the first part with that name wins.
                o tmp = getWSDLPartFromList(inputOnlyList, paramName);
                if (tmp != null) {
                    if (log.isDebugEnabled()) {
                        log.debug("paramName: " + tmp.getName() + " - mode: IN");
                    }
                    paramInfo.setWsdlPart(tmp);
                    paramInfo.setParameterMode(ParameterMode.IN);
                    boolean wasRemoved = copyOfInputList.remove(tmp);
                    if (log.isDebugEnabled()) {
                        log.debug("Removed " + tmp.getName() + ": " + wasRemoved);
                    }
                } else {
                    if (log.isDebugEnabled()) {
                        log.debug("paramName: " + paramName
                                + " was not in the input only list - look for it in the common list");
                    }
                    tmp = getWSDLPartFromList(commonList, paramName);
                    if (log.isDebugEnabled() && tmp != null) {
                        log.debug("paramName found in common list - paramName: " + tmp.getName() + " - mode: INOUT");
                    }
                    if (tmp != null) {
                        paramInfo.setWsdlPart(tmp);
                        paramInfo.setParameterMode(ParameterMode.INOUT);
                        boolean wasRemoved = copyOfInputList.remove(tmp);
                        if (log.isDebugEnabled()) {
                            log.debug("Removed " + tmp.getName() + ": " + wasRemoved);
                        }
                    } else {
                        if (log.isDebugEnabled()) {
                            log.debug("paramName: " + paramName
                                    + " was not in the input only or common list - it must be in the output only list");
                        }
                        tmp = getWSDLPartFromList(outputOnlyList, paramName);
                        if (tmp != null) {
                            if (log.isDebugEnabled()) {
                                log.debug("paramName found in output only list - paramName: " + tmp.getName() + " - mode: OUT");
                            }
                            paramInfo.setWsdlPart(tmp);
                            paramInfo.setParameterMode(ParameterMode.OUT);
                            // An output-only part is normally absent from the input copy, so this
                            // removal usually returns false, which is harmless.
                            boolean wasRemoved = copyOfInputList.remove(tmp);
                            if (log.isDebugEnabled()) {
                                log.debug("Removed " + tmp.getName() + ": " + wasRemoved);
                            }
                        }
                    }
                }
                // A parameterOrder name that matches no part aborts the whole construction.
                if (tmp == null) {
                    throw new JAXRPCException("The paramName: " + paramName
                            + " is listed in the parameterOrdering tag, but is not pressent as a part in any message connected to the operation");
                }
                paramInfo.setName(tmp.getName());
                paramInfo.setElement(tmp.getElementName());
                JavaType type = getPartType(tmp, false);
                // INOUT and OUT parameters use a holder type looked up by fully qualified name and
                // XML type, and the holder takes over the base type's XML type. Without a
                // registered holder, the plain type is used.
                if (paramInfo.getParameterMode() == ParameterMode.INOUT || paramInfo.getParameterMode() == ParameterMode.OUT) {
                    JavaType holderType = typeRepos.getHolder(type
                            .asFullyQualifiedName(), type.getXmlType());
                    if (holderType != null) {
                        holderType.setXmlType(type.getXmlType());
                        paramInfo.setType(holderType);
                    } else {
                        paramInfo.setType(type);
                    }
                } else {
                    paramInfo.setType(type);
                }
                paramInfoList.add(paramInfo);
            }
            if (log.isDebugEnabled()) {
                log.debug("Nr of paramInfo objects after parameterOrdering: " + paramInfoList.size());
            }
            o part = null;
            // Leftover input parts keep their message order; a part found in neither the
            // input-only nor the shared list is skipped by the continue below.
            for (Iterator i = copyOfInputList.iterator(); i.hasNext();) {
                part = (o) i.next();
                if (log.isDebugEnabled()) {
                    log.debug("Leftover param: " + part.getName());
                }
                paramInfo = new WsdlParameterInfo();
                if (inputOnlyList.contains(part)) {
                    if (log.isDebugEnabled()) {
                        log.debug("remainging: paramName: " + part.getName() + " - mode: IN");
                    }
                    paramInfo.setParameterMode(ParameterMode.IN);
                } else if (commonList.contains(part)) {
                    if (log.isDebugEnabled()) {
                        log.debug("remainging: paramName: " + part.getName() + " - mode: INOUT");
                    }
                    paramInfo.setParameterMode(ParameterMode.INOUT);
                } else {
                    continue;
                }
                paramInfo.setWsdlPart(part);
                paramInfo.setName(part.getName());
                paramInfo.setElement(part.getElementName());
                JavaType type = getPartType(part, false);
                if (paramInfo.getParameterMode() == ParameterMode.INOUT || paramInfo.getParameterMode() == ParameterMode.OUT) {
                    JavaType holderType = typeRepos.getHolder(type
                            .asFullyQualifiedName(), type.getXmlType());
                    if (holderType != null) {
                        holderType.setXmlType(type.getXmlType());
                        paramInfo.setType(holderType);
                    } else {
                        paramInfo.setType(type);
                    }
                } else {
                    paramInfo.setType(type);
                }
                paramInfoList.add(paramInfo);
            }
            paramInfoArray = new WsdlParameterInfo[paramInfoList.size()];
            paramInfoList.toArray(paramInfoArray);
            if (log.isDebugEnabled()) {
                log.debug("ParamInfo objects in array: " + paramInfoArray.length);
            }
        } else {
            // Without parameterOrder there is one entry per input part in message order.
            // Output-only parts never become parameters here, and INOUT parameters keep their
            // plain type because no holder lookup is made.
            paramInfoArray = new WsdlParameterInfo[wsdlInputParts.length];
            for (int i = 0; i < wsdlInputParts.length; i++) {
                WsdlParameterInfo p = new WsdlParameterInfo();
                p.setWsdlPart(wsdlInputParts[i]);
                p.setName(wsdlInputParts[i].getName());
                p.setElement(wsdlInputParts[i].getElementName());
                p.setType(getPartType(wsdlInputParts[i], false));
                if (commonList.contains(wsdlInputParts[i])) {
                    p.setParameterMode(ParameterMode.INOUT);
                } else {
                    p.setParameterMode(ParameterMode.IN);
                }
                paramInfoArray[i] = p;
            }
        }

        // Header marking runs only when a binding operation was supplied.
        if (bindingOperation != null) {
            // Check if we should handle and SOAP headers
            for (int i = 0; i < paramInfoArray.length; i++) {
                wsdlPart = paramInfoArray[i].getWsdlPart();
                // Headers are matched by the QName of the message that owns the part, so a shared
                // part is matched against the message recorded as its owner.
                n partsMessage = ((n) wsdlPart.getOwner());
                w[] soapHeaders = null;
                w header = null;

                // Check input for headers
                com.obnefen.jaxrpc.f.d.i bindingInput = bindingOperation.getBindingInput();
                if (bindingInput != null) {
                    soapHeaders = bindingInput.getSoapHeaders();
                    // Binding input headers are searched first, and the output headers only when
                    // no input header matches.
                    header = findSOAPHeader(partsMessage.getQName(), wsdlPart.getName(), soapHeaders);
                }

                if (header == null) {
                    // check out put for headers
                    r bindingOutput = bindingOperation.getBindingOutput();
                    if (bindingOutput != null) {
                        soapHeaders = bindingOutput.getSoapHeaders();
                        header = findSOAPHeader(partsMessage.getQName(), wsdlPart.getName(), soapHeaders);
                    }

                }
                if (header != null) {
                    paramInfoArray[i].setHeader(true);
                    paramInfoArray[i].setHeaderMessageQName(partsMessage.getQName());
                    paramInfoArray[i].setHeaderPartName(wsdlPart.getName());
                }
            }
        }

        // set up fault information
        y[] tmpFaultList = wsdlOperation.getFaults();
        for (int i = 0; i < tmpFaultList.length; i++) {
            n faultMessage = tmpFaultList[i].getFaultMessage();

            o[] faultParts = faultMessage.getParts();

            // Only handle the fault if it has at least one part; only the
            // first part is used
            if (faultParts != null && faultParts.length != 0) {

                // Only the first part of a fault message is used. Its type is resolved with the
                // flag set to true, unlike the false used for parameters and the return, and is
                // written back onto the part.
                JavaType faultType = getPartType(faultParts[0],
                        true);
                faultParts[0].setJavaType(faultType);
                FaultInfo faultInfo = new FaultInfo();
                faultInfo.setFaultType(faultType);
                w[] soapHeaders = bindingOperation.getBindingInput().getSoapHeaders();
                x fault = findSOAPHeaderFault(faultMessage.getQName(), faultParts[0].getName(), soapHeaders);

                if (fault == null) {
                    // check output for fault headers
                    soapHeaders = bindingOperation.getBindingOutput().getSoapHeaders();
                    fault = findSOAPHeaderFault(faultMessage.getQName(), faultParts[0].getName(), soapHeaders);
                }
                if (fault != null) {
                    faultInfo.setHeaderFault(true);
                    faultInfo.setHeaderFaultMessageQName(faultMessage.getQName());
                    faultInfo.setHeaderFaultPartName(faultParts[0].getName());
                }

                // The fault message QName stored here is the first part's element name, not the
                // QName of the fault message.
                faultInfo.setFaultMessageQName(faultParts[0].getElementName());
                faultList.add(faultInfo);
            }

        }
    }

    /**
     * Returns the first header fault whose message QName and part name both match, searching
     * header by header. Each header must supply a non-null header-fault array.
     */
    protected x findSOAPHeaderFault(QName messageQName, String partName, w[] soapHeaders) {
        for (int i = 0; i < soapHeaders.length; i++) {
            x[] headerFault = soapHeaders[i].getHeaderFault();
            for (int j = 0; j < headerFault.length; j++) {
                if (headerFault[j].getMessage().equals(messageQName) && headerFault[j].getPart().equals(partName)) {
                    return headerFault[j];
                }
            }
        }
        return null;
    }

    /**
     * Returns the first header bound to the given message QName and part name, or null. The
     * message and part of every header must be non-null, or equals throws.
     */
    protected w findSOAPHeader(QName messageQName, String partName, w[] soapHeaders) {
        for (int i = 0; i < soapHeaders.length; i++) {
            if (soapHeaders[i].getMessage().equals(messageQName) && soapHeaders[i].getPart().equals(partName)) {
                return soapHeaders[i];
            }
        }
        return null;
    }

    /**
     * Used with any of the three part lists despite the parameter name. It returns the first part
     * whose name equals partName, and each part in the list must have a non-null name.
     */
    protected o getWSDLPartFromList(List inputOnlyList, String partName) {
        for (Iterator i = inputOnlyList.iterator(); i.hasNext();) {
            o tmp = (o) i.next();
            if (tmp.getName().equals(partName)) {
                return tmp;
            }
        }
        return null;
    }

    /**
     * Keeps the output parts with no input part of the same name and the same fully qualified Java
     * type name. Unlike compare(), it ignores element names.
     */
    protected o[] getOutputPartsNotInInputParts(o[] outParts, o[] inParts) {
        List outputList = new ArrayList();
        for (int i = 0; i < outParts.length; i++) {
            o part = outParts[i];
            boolean samePart = false;
            for (int j = 0; j < inParts.length; j++) {
                if (inParts[j].getName().equals(part.getName())
                        && getPartType(inParts[j], false).asFullyQualifiedName().equals(getPartType(part, false).asFullyQualifiedName())) {
                    samePart = true;
                }
            }
            if (samePart == false) {
                outputList.add(part);
            }
        }
        o[] parts = new o[outputList.size()];
        outputList.toArray(parts);
        return parts;
    }

    /**
     * Null when the operation has no output.
     */
    public n getOutputMessage() {
        return outputMessage;
    }

    /**
     * Null for a void return, since returnPart is then never set.
     */
    public String getReturnPartName() {
        if (returnPart != null) {
            return returnPart.getName();
        }
        return null;
    }

    /**
     * Null for a void return.
     */
    public QName getReturnPartElement() {
        if (returnPart != null) {
            return returnPart.getElementName();
        }
        return null;
    }
}
