package org.ixrovo.define.validator.reporting;

import com.google.common.collect.ImmutableMap;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.ixrovo.define.models.validator.Issue;
import org.ixrovo.define.models.validator.Rule;
import org.ixrovo.define.validator.DefineValidator;
import org.ixrovo.validator.data.InternalEntityDetails;
import org.ixrovo.validator.model.EntityDetails;
import org.ixrovo.validator.model.Message;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageTransformer {
    private static final Logger LOGGER = LoggerFactory.getLogger(MessageTransformer.class);

    private DefineValidator defineValidator;

    private List<Issue> generatedMessages = new LinkedList<>();

    private Map<String, String> lines;

    private static final String MESSAGE_SEPARATOR = "`\\|";

    public MessageTransformer(DefineValidator defineValidator) {
        this.defineValidator = defineValidator;
        lines = new HashMap<>();
    }

    @Deprecated
    public void map (String ruleID, List<String> replacements) {
        List<String> temp = getMessage(ruleID, null, replacements);
        if (temp == null) return;
        createMessage(ruleID, temp.get(0), toMap(temp));
    }

    @Deprecated
    public void map (String ruleID) {
        List<String> temp = getMessage(ruleID, null, null);
        if (temp != null && temp.get(0) != null) createMessage(ruleID, temp.get(0), toMap(temp));
        else map(ruleID, Collections.emptyMap());
    }

    public void map (String ruleID, String cleanedMessage, int lineNumber) {
        Map<String, String> variableValueMap = ImmutableMap.of(
                "Line Number", String.valueOf(lineNumber),
                "XML", getLineContents(lineNumber));
        List<String> temp = getMessage(ruleID, cleanedMessage, null);

        if (temp != null && !temp.isEmpty()) createMessage(ruleID, temp.get(0), variableValueMap);
        else createMessage(ruleID, null, variableValueMap);
    }

    public void map(String ruleId, Map<String, String> variableValueMap){
        createMessage(ruleId, getMessage(ruleId, null), variableValueMap);
    }

    public void map(String ruleId, List<String> messageReplacements, Map<String, String> variableValueMap) {
        createMessage(ruleId, getMessage(ruleId, messageReplacements), variableValueMap);
    }

    private Map<String,String> toMap(List<String> original){
        Map<String, String> newMap = new HashMap<>();
        if (original.get(1).contains("`|")){
            String[] variables = original.get(1).split(MESSAGE_SEPARATOR);
            String[] values = nullSafe(variables, original.get(2).split(MESSAGE_SEPARATOR));
            for (int i = 0; i < variables.length; i++) {
                newMap.put(variables[i] != null ? variables[i] : "", values[i] != null && i < values.length ? values[i] : "");
            }
        }else {
            newMap.put(original.get(1), original.get(2));
        }
        return newMap;
    }

    private void createMessage(String ruleID, String message, Map<String, String> variableValuePairs) {
        if(!ruleIsEnabled(ruleID)) return;

        Issue.IssueBuilder builder = new Issue.IssueBuilder();

        builder.setRule(defineValidator.getConfig().getRule(ruleID));
        builder.setDetails(new InternalEntityDetails(EntityDetails.Reference.Data, "Define", "define.xml"));
        builder.setMessage(message);
        variableValuePairs.entrySet().stream().filter(p -> StringUtils.isNotBlank(p.getKey())).forEach(p -> builder.setValueOf(p.getKey(), p.getValue()));

        generatedMessages.add(builder.build());
    }

    private String getMessage(String ruleId, List<String> replacements) {
        Rule rule = defineValidator.getConfig().getRule(ruleId);
        if(null == rule) return "Rule " + ruleId + " is not found in the metadata config!";

        String newMessage;
        switch (ruleId) {
            case "DD0003":
                newMessage = rule.getMessage().replace("<attribute>", quote(replacements.get(0)))
                                              .replace("<object>", quote(replacements.get(1)));
                break;
            case "DD0004":
                newMessage = rule.getMessage().replace("<attribute>", quote(replacements.get(0)))
                                              .replace("<element>", quote(replacements.get(1)));
                break;
            case "DD0006":
                newMessage = rule.getMessage().replace("<element>", quote(replacements.get(0)));
                break;
            case "DD0007":
                newMessage = rule.getMessage().replace("<element>", quote(replacements.get(0)));
                break;
            case "DD0010":
                newMessage = rule.getMessage().replace("<attribute>", quote(replacements.get(0)));
                break;
            case "DD0011":
                newMessage = rule.getMessage().replace("<element>", quote(replacements.get(0)));
                break;
            case "DD0018":
                newMessage = rule.getMessage();
                break;
            case "DD0021":
                newMessage = rule.getMessage().replace("<value>", quote(replacements.get(0)));
                break;
            case "DD0024":
                newMessage = rule.getMessage().replace("<codelist>", quote(replacements.get(0)))
                                              .replace("<variable>", quote(replacements.get(1)));
                break;
            case "DD0028":
                newMessage = rule.getMessage().replace("<codelist>", quote(replacements.get(0)));
                break;
            case "DD0029":
                newMessage = rule.getMessage();
                break;
            case "DD0031":
                newMessage = rule.getMessage().replace("<codelist>", quote(replacements.get(0)));
                break;
            case "DD0032":
                newMessage = rule.getMessage().replace("<codelist>", quote(replacements.get(0)));
                break;
            case "DD0033":
            case "DD0034":
                newMessage = rule.getMessage().replace("<codelist>", quote(replacements.get(0)));
                break;
            case "DD0038":
                newMessage = rule.getMessage().replace("<dataset>", quote(replacements.get(0)));
                break;
            case "DD0039":
                newMessage = rule.getMessage().replace("<dataset>", quote(replacements.get(0)));
                break;
            case "DD0078":
                newMessage = rule.getMessage().replace("<document>", quote(replacements.get(0)));
                break;
            case "DD0079":
                newMessage = rule.getMessage().replace("<comment>", quote(replacements.get(0)));
                break;
            case "DD0080":
                newMessage = rule.getMessage().replace("<method>", quote(replacements.get(0)));
                break;
            case "DD0081":
                newMessage = rule.getMessage().replace("<value level>", quote(replacements.get(0)));
                break;
            case "DD0082":
                newMessage = rule.getMessage().replace("<codelist>", quote(replacements.get(0)));
                break;
            case "OD0013":
                newMessage = rule.getMessage().replace("<attribute>", quote(replacements.get(0)));
                break;
            case "OD0082":
                newMessage = rule.getMessage().replace("<codelist>", quote(replacements.get(0)));
                break;
            case "DD0105":
            case "DD0113":
                newMessage = rule.getMessage().replace("<define variable>", quote(replacements.get(0)));
                break;
            case "DD0116":
                newMessage = rule.getMessage().replace("<codelist>", quote(replacements.get(0)));
                break;
            case "DD0118":
                newMessage = rule.getMessage().replace("<define codelist code>", quote(replacements.get(0)))
                                              .replace("<define codelist>", quote(replacements.get(1)))
                                              .replace("<define variable>", quote(replacements.get(2)))
                                              .replace("<standard codelist code>", quote(replacements.get(3)))
                                              .replace("<standard codelist>", quote(replacements.get(4)))
                                              .replace("<standard variable>", quote(replacements.get(5)));
                break;
            default:
                newMessage = rule.getMessage();
                break;
        }
        return newMessage;
    }

    private List<String> getMessage(String ruleID, String originalMessage, List<String> replacements) {
        String variable = "", value = "", template = originalMessage;
        if (!ruleIsEnabled(ruleID)) return null;

        try {
            switch (ruleID) {

                case "DD0001":
                    template = addHints(originalMessage);
                    break;
                case "DD0002":
                    if (originalMessage != null) {
                        Pattern pattern = Pattern.compile("\"([A-Za-z]*)\"");
                        Matcher matcher = pattern.matcher(originalMessage);
                        if (matcher.find()) {
                            template = defineValidator.getConfig().getRule(ruleID).getMessage()
                                    .replace("<namespace>", quote(matcher.group(1)));
                        }
                    } else {
                        template = defineValidator.getConfig().getRule(ruleID).getMessage()
                                .replace("<namespace>", quote(replacements.get(0)));
                    }
                    break;
                case "DD0003":
                    Pattern pattern = Pattern.compile("(The value '.*' of attribute ('.*') on element ('.*') .*)");
                    Matcher matcher = pattern.matcher(originalMessage);
                    if (matcher.find()) {
                        template = defineValidator.getConfig().getRule(ruleID).getMessage()
                                .replace("<attribute>", matcher.group(2))
                                .replace("<object>", matcher.group(3));
                    }
                    break;
                case "DD0004":
                    pattern = Pattern.compile("Attribute ('.*') is not allowed to appear in element ('.*')");
                    matcher = pattern.matcher(originalMessage);
                    if (matcher.find()) {
                        template = defineValidator.getConfig().getRule(ruleID).getMessage()
                                .replace("<attribute>", matcher.group(1))
                                .replace("<element>", matcher.group(2));
                    }
                    break;
                case "DD0006":
                    pattern = Pattern.compile("\\{\".*\":(.*)\\}");
                    matcher = pattern.matcher(StringUtils.defaultString(originalMessage));
                    if (matcher.find()) {
                        template = defineValidator.getConfig().getRule(ruleID).getMessage()
                                .replace("<element>", quote(matcher.group(1)));
                    } else if (replacements != null) {
                        template = defineValidator.getConfig().getRule(ruleID).getMessage()
                                .replace("<element>", quote(replacements.get(0)));
                        variable = quote(replacements.get(1));
                        value = quote(replacements.get(2));
                    }
                    break;
                case "DD0007":
                    template = template.split(" One of")[0].split(" No child")[0];
                    break;
                case "DD0009":
                    template = defineValidator.getConfig().getRule(ruleID).getMessage()
                            .replace("<element>", quote(replacements.get(0)));
                    break;
                case "DD0012":
                    template = defineValidator.getConfig().getRule(ruleID).getMessage();
                    break;
                case "DD0013":
                case "DD0014":
                    template = defineValidator.getConfig().getRule(ruleID).getMessage();
                    break;
                case "DD0015":
                    template = defineValidator.getConfig().getRule(ruleID).getMessage();
                    if (originalMessage == null) {
                        variable = replacements.get(0);
                        value = replacements.get(1);
                    }
                    break;
                case "DD0016":
                    if (replacements != null) {
                        template = defineValidator.getConfig().getRule(ruleID).getMessage();
                        variable = replacements.get(0);
                        value = replacements.get(1);
                    } else {
                        template = defineValidator.getConfig().getRule(ruleID).getMessage();
                    }
                    break;
                case "DD0017":
                    template = defineValidator.getConfig().getRule(ruleID).getMessage();
                    variable = replacements.get(0);
                    value = replacements.get(1);
                    break;
                case "DD0019":
                    template = defineValidator.getConfig().getRule(ruleID).getMessage();
                    if (originalMessage == null) {
                        variable = replacements.get(0);
                        value = replacements.get(1);
                    }
                    break;
                case "DD0020":
                    template = defineValidator.getConfig().getRule(ruleID).getMessage();
                    if (originalMessage == null) {
                        variable = "DefineVersion";
                        value = replacements.get(0);
                    }
                    break;
                case "DD0022":
                    template = defineValidator.getConfig().getRule(ruleID).getMessage()
                            .replace("<value>", quote(replacements.get(0)));
                    if (replacements.get(1).equals("MetaDataVersion")) {
                        template = template.substring(0, 39) + ".";
                        variable = replacements.get(1);
                        value = replacements.get(2);
                    } else {
                        template = template.replace("<standard>", quote(replacements.get(1)));
                        variable = replacements.get(2);
                        value = replacements.get(3);
                    }
                    break;
                case "DD0025":
                    template = defineValidator.getConfig().getRule(ruleID).getMessage()
                            .replace("<version>", quote(replacements.get(0)));
                    break;
                case "DD0029":
                    template = defineValidator.getConfig().getRule(ruleID).getMessage();
                    break;
                case "DD0030":
                    template = defineValidator.getConfig().getRule(ruleID).getMessage();
                    break;
                case "DD0031":
                    template = defineValidator.getConfig().getRule(ruleID).getMessage()
                            .replace("<codelist>", quote(replacements.get(0)));
                    break;
                case "DD0041":
                case "DD0042":
                    template = defineValidator.getConfig().getRule(ruleID).getMessage();
                    variable = replacements.get(0);
                    value = replacements.get(1);
                    break;
                case "DD0044":
                    template = defineValidator.getConfig().getRule(ruleID).getMessage();
                    break;
                case "DD0045":
                case "DD0047":
                    template = defineValidator.getConfig().getRule(ruleID).getMessage();
                    variable = replacements.get(0);
                    value = replacements.get(1);
                    break;
                case"DD0048":
                    template = defineValidator.getConfig().getRule(ruleID).getMessage();
                    break;
                case "DD0049":
                    template = defineValidator.getConfig().getRule(ruleID).getMessage();
                    break;
                case "DD0051":
                    template = defineValidator.getConfig().getRule(ruleID).getMessage();
                    variable = replacements.get(0);
                    value = replacements.get(1);
                    break;
                case "DD0052":
                    if (replacements == null) {
                        template = defineValidator.getConfig().getRule(ruleID).getMessage();
                    } else {
                        template = defineValidator.getConfig().getRule(ruleID).getMessage();
                        variable = replacements.get(0);
                        value = replacements.get(1);
                    }
                    break;
                case "DD0060":
                    template = defineValidator.getConfig().getRule(ruleID).getMessage();
                    variable = replacements.get(0);
                    value = replacements.get(1);
                    break;
                case "DD0062":
                    template = defineValidator.getConfig().getRule(ruleID).getMessage();
                    break;
                case "DD0063":
                case "DD0064":
                    template = defineValidator.getConfig().getRule(ruleID).getMessage();
                    variable = replacements.get(0);
                    value = replacements.get(1);
                    break;
                case "DD0067":
                    template = defineValidator.getConfig().getRule(ruleID).getMessage()
                            .replace("<variable>", quote(replacements.get(0)));
                    break;
                case "DD0070":
                case "DD0071":
                    template = defineValidator.getConfig().getRule(ruleID).getMessage();
                    variable = replacements.get(0);
                    value = replacements.get(1);
                    break;
                case "DD0084":
                case "DD0085":
                    template = defineValidator.getConfig().getRule(ruleID).getMessage();
                    variable = replacements.get(0);
                    value = replacements.get(1);
                    break;
                case "OD0001":
                    template = defineValidator.getConfig().getRule(ruleID).getMessage() + " " + originalMessage;
                    break;
                case "OD0010":
                case "OD0011":
                case "OD0012":
                    template = defineValidator.getConfig().getRule(ruleID).getMessage();
                    break;
                case "OD0013":
                    pattern = Pattern.compile("The value '.*' of attribute ('.*') on element '.*' is not valid with respect to its type, 'positiveInteger'");
                    matcher = pattern.matcher(originalMessage);
                    if (matcher.find()) {
                        template = defineValidator.getConfig().getRule(ruleID).getMessage().replace("<attribute>", matcher.group(1));
                    } else {
                        pattern = Pattern.compile("of attribute ('.*') on");
                        matcher = pattern.matcher(originalMessage);
                        if (matcher.find()) {
                            template = defineValidator.getConfig().getRule(ruleID).getMessage().replace("<attribute>", matcher.group(1));
                        } else {
                            pattern = Pattern.compile("('.*') is not a valid");
                            matcher = pattern.matcher(originalMessage);
                            if (matcher.find())
                                template = defineValidator.getConfig().getRule(ruleID).getMessage().replace("<attribute>", matcher.group(1));
                        }
                    }
                    break;
                case "OD0017":
                    pattern = Pattern.compile("The value '.*' of attribute ('.*') on element '.*' is not valid with respect to its type, 'datetime'.");
                    matcher = pattern.matcher(originalMessage);
                    if (matcher.find()) {
                        template = defineValidator.getConfig().getRule(ruleID).getMessage().replace("<attribute>", matcher.group(1));
                    }
                    break;
                case "OD0019":
                    template = defineValidator.getConfig().getRule(ruleID).getMessage();
                    break;
                case "OD0021":
                    template = defineValidator.getConfig().getRule(ruleID).getMessage();
                    break;
                case "OD0022":
                case "OD0027":
                case "OD0030":
                case "OD0031":
                case "OD0032":
                case "OD0041":
                    template = defineValidator.getConfig().getRule(ruleID).getMessage();
                    variable = replacements.get(0);
                    value = replacements.get(1);
                    break;
                case "OD0046":
                case "OD0048":
                    template = defineValidator.getConfig().getRule(ruleID).getMessage();
                    variable = replacements.get(0);
                    value = replacements.get(1);
                    break;
                case "OD0072":
                case "OD0074":
                case "OD0075":
                case "OD0076":
                    template = defineValidator.getConfig().getRule(ruleID).getMessage();
                    break;
                case "OD0077":
                    template = defineValidator.getConfig().getRule(ruleID).getMessage();
                    break;
                case "OD0079":
                    template = defineValidator.getConfig().getRule(ruleID).getMessage().replace("<codelist>", quote(replacements.get(0)));
                    variable = replacements.get(1);
                    value = replacements.get(2);
                    break;
                case "OD0081":
                    template = defineValidator.getConfig().getRule(ruleID).getMessage().replace("<codelist>", quote(replacements.get(0)));
                    break;
            }
        } catch (NullPointerException ex){
            ex.printStackTrace();
        }
        return Arrays.asList(template, variable, value);
    }

    private String addHints(String originalMessage) {
        if ( StringUtils.isBlank(originalMessage) ) return originalMessage;

        if ( originalMessage.startsWith("Cannot find the declaration of element") ) {
            String affectedElement = "the element";
            Matcher matcher = Pattern.compile("'(.*)'\\.").matcher(originalMessage);
            if ( matcher.find() ) affectedElement = quote(matcher.group(1));
            return StringUtils.join(new String[] {
                    originalMessage.substring(0, originalMessage.length() - 1),
                    String.format(" using the namespace(s) found on the element. Confirm that %s is allowed in the Define.xml Standard and has the correct namespace(s).", affectedElement) });
        }

        return originalMessage;
    }

    private String quote(String s){
        return "'" + s + "'";
    }

    private String getLineContents(int lineNumber){
        String errorLine = null;
        try {
            InputStream stream = defineValidator.getDefine().asInputStream();
            stream.reset();
            LineNumberReader reader = new LineNumberReader(new InputStreamReader(stream));
            String stringLineNumber = String.valueOf(lineNumber);

            if ( lines.containsKey(stringLineNumber) ) return lines.get(stringLineNumber);

            for (int i = 0; i < lineNumber; i++) {
                errorLine = reader.readLine();
            }

            if (errorLine != null) errorLine = errorLine.trim();
            lines.put(stringLineNumber, errorLine != null ? errorLine : defineValidator.getConfig().getRule("emptyline").getMessage());

        } catch (FileNotFoundException wtf) {
            LOGGER.error("For some reason, the Define.xml that was just being validated can no longer be found and/or accessed...huh." +
                    "It's supposed to be located at '{}'", defineValidator.getDefine().asInputSource().getSystemId(), wtf);
        } catch (IOException io) {
            LOGGER.error("Unexpected exception while reading '{}'. The line we were trying to get was '{}'.",
                    defineValidator.getDefine().asInputSource().getSystemId(), lineNumber, io);
        }

        return errorLine;
    }

    public List<Issue> getGeneratedMessages() {
        return generatedMessages;
    }

    public void cleanMessages() {
        if(testMessages()) clean();
    }

    private boolean testMessages() {
        List<String> ruleIDs = Arrays.asList("DD0002", "DD0003", "DD0004", "DD0007", "DD0010", "DD0011",
                                             "DD0015", "DD0020", "DD0029");
        for (int i = generatedMessages.size() - 1; i >= 0; i--) {
            Message message = generatedMessages.get(i);
            if (ruleIDs.contains(message.getID())) return true;
        }
        return false;
    }

    private void clean() {
        List<String> namespaces = new ArrayList<>(), elements = new ArrayList<>();
        String namespace = "";
        List<Issue> dd0007 = new ArrayList<>();

        for (int i = generatedMessages.size() - 1; i >= 0; i--) {
            Issue messageObject = generatedMessages.get(i);
            String message = messageObject.getMessage();

            if (messageObject.getID().equals("DD0002")) {
                // collect the invalid namespace prefix reported by the message
                try {
                    namespace = message.split("invalid")[1].split("namespace")[0].trim();
                    if (namespace.contains(":")) namespace = namespace.split(":")[1].trim();
                    namespace = namespace.substring(0, namespace.length() - 1) + ":";
                    if (!namespaces.contains(namespace)) namespaces.add(namespace);
                } catch (NullPointerException | ArrayIndexOutOfBoundsException e) {
                    LOGGER.error("Exception while filtering the Messages for a validation run.\n" +
                            "Namespace: '{}', Current list of Namespaces '{}', Current Message String: '{}'.",
                            namespace, Arrays.toString(namespaces.toArray()), message, e);
                }
            } else if (messageObject.getID().equals("DD0003")) {
                if (message.startsWith("Attribute 'CodedValue")) generatedMessages.remove(messageObject);
            } else if (messageObject.getID().equals("DD0007")) {
                for (String variable : messageObject.getVariables()) {
                    if ( variable.contains("Line Number") ) dd0007.add(messageObject);
                }
            } else if ((messageObject.getID().equals("DD0004") || messageObject.getID().equals("DD0029") ||
                        messageObject.getID().equals("DD0015") || messageObject.getID().equals("DD0020"))) {
                for (String variable : messageObject.getVariables()) {
                    String value = messageObject.getValueOf(variable);
                    if ( value.startsWith("<") ) generatedMessages.remove(messageObject);
                }
            }

            for (String item: namespaces) {
                if (message.contains(item)) {
                    String element = messageObject.getMessage().split(item)[1].split("'")[0].trim();
                    if (!elements.contains(element)) elements.add(element);
                }
            }

            for (String item: elements) {
                if (message.contains(item)) generatedMessages.remove(messageObject);
            }
        }

        List<Issue> tmp = new LinkedList<>(generatedMessages);
        for (int i = generatedMessages.size() - 1; i >= 0; i--) {
            Issue messageObject = generatedMessages.get(i);
            String message = messageObject.getMessage();

            for (String item : elements) {
                if (message.contains(item)) tmp.remove(i);
            }
            if (messageObject.getID().equals("DD0007")) {
                for (Message dd0007Message : dd0007) {
                    if (!dd0007.contains(messageObject)
                            && dd0007Message.getMessage().equals(messageObject.getMessage() + ".")) {
                        tmp.remove(dd0007Message);
                    }
                }
            }
        }
        generatedMessages = tmp;
    }

    // pads missing trailing values with empty strings
    private String[] nullSafe(String[] variables, String[] values){
        if (variables.length != values.length) {
            String[] tmp = values;
            values = new String[variables.length];
            System.arraycopy(tmp, 0, values, 0, tmp.length);
            for (int diff = variables.length - tmp.length; diff != 0; diff--) {
                values[tmp.length - 1 + diff] = "";
            }
        }
        return values;
    }

    private boolean ruleIsEnabled(String ruleID) { return defineValidator.getConfig().getRule(ruleID) != null; }
}
