package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ejb;

import com.fenvetra.ee.agent.util.AgentFlags;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.IMatchPointRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;

import java.util.Arrays;

/**
 * Matching rule that will be used to distinguish between different EJB business transaction entry points.
 *
 */
public class EJBMatchRule
    extends IMatchPointRule
{
    private static final String[] labels;
    static
    {
    	String[] labels1 = new String[5];
        String[] encoded = { "", "", "", "", "" };
        for (int n = 0; n < encoded.length; n++)
        {
            // XOR-decode each label with a repeating five-value key
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++)
            {
                int key;
                switch (i % 5)
                {
                    case 0:
                        key = 127;
                        break;
                    case 1:
                        key = 54;
                        break;
                    case 2:
                        key = 118;
                        break;
                    case 3:
                        key = 53;
                        break;
                    default:
                        key = 43;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            labels1[n] = new String(chars).intern();
        }
        labels = labels1;
    }

    private static final long serialVersionUID = -2388251506383202957L;

    /**
     * EJB type.
     */
    private EJBType ejbType;

    /**
     * EJB name.
     */
    private StringMatch ejbName;

    /**
     * Name of the business interface.
     */
    private StringMatch businessIntf;

    /**
     * Name of the class the EJB extends from.
     */
    private StringMatch extendsFromClass;

    /**
     * Name of the implementation class.
     */
    private StringMatch className;

    /**
     * Method match data.
     */
    private StringMatch[] methodMatchData;

    /**
     * @return EJB type.
     */
    public EJBType getEjbType()
    {
        return ejbType;
    }

    /**
     * @param ejbType
     *            EJB Type.
     */
    public void setEjbType(EJBType ejbType)
    {
        this.ejbType = ejbType;
    }

    /**
     * @return EJB name.
     */
    public StringMatch getEjbName()
    {
        return ejbName;
    }

    /**
     * @param ejbName
     *            Name of the EJB.
     */
    public void setEjbName(StringMatch ejbName)
    {
        this.ejbName = ejbName;
    }

    /**
     * @return Name of the business interface.
     */
    public StringMatch getBusinessIntf()
    {
        return businessIntf;
    }

    /**
     * @param businessIntF
     *            Name of the business interface if any.
     */
    public void setBusinessIntf(StringMatch businessIntF)
    {
        businessIntf = businessIntF;
    }

    /**
     * @return Name of the class the EJB extends from.
     */
    public StringMatch getExtendsFromClass()
    {
        return extendsFromClass;
    }

    /**
     * @param extendsFromClass
     *            Class name that is extended by this class.
     */
    public void setExtendsFromClass(StringMatch extendsFromClass)
    {
        this.extendsFromClass = extendsFromClass;
    }

    /**
     * @return Name of the implementation class.
     */
    public StringMatch getClassName()
    {
        return className;
    }

    /**
     * @param className
     *            Name of the class that is the implementation for this EJB.
     */
    public void setClassName(StringMatch className)
    {
        this.className = className;
    }

    /**
     * @return String match data used to identify the method match.
     */
    public StringMatch[] getMethodMatchData()
    {
        return methodMatchData;
    }

    /**
     * @param methodMatchData
     *            String match data used to identify the method match.
     */
    public void setMethodMatchData(StringMatch[] methodMatchData)
    {
        this.methodMatchData = methodMatchData;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof EJBMatchRule))
        {
            return false;
        }

        EJBMatchRule otherRule = (EJBMatchRule) obj;

        return StringMatch.safeEquals(otherRule.ejbName, ejbName) && otherRule.ejbType == ejbType
                && StringMatch.safeEquals(otherRule.businessIntf, businessIntf)
                && StringMatch.safeEquals(otherRule.extendsFromClass, extendsFromClass)
                && StringMatch.safeEquals(otherRule.className, className)
                && StringMatch.safeEquals(otherRule.methodMatchData, methodMatchData);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        int counter = AgentFlags.hashCounter;
        int result = ejbType != null ? ejbType.hashCode() : 0;
        result = 31 * result + (ejbName != null ? ejbName.hashCode() : 0);
        result = 31 * result + (businessIntf != null ? businessIntf.hashCode() : 0);
        result = 31 * result + (extendsFromClass != null ? extendsFromClass.hashCode() : 0);
        result = 31 * result + (className != null ? className.hashCode() : 0);
        result = 31 * result + (methodMatchData != null ? Arrays.hashCode(methodMatchData) : 0);
        if (counter != 0) {
            AgentFlags.state = !AgentFlags.state;
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        int counter = AgentFlags.hashCounter;

        StringBuilder buffer = new StringBuilder();

        buffer.append(labels[1]);
        buffer.append(labels[4]).append(ejbName);
        buffer.append(labels[0]).append(className);
        buffer.append(labels[3]).append(businessIntf);
        buffer.append(labels[2]).append(extendsFromClass);

        String result = buffer.toString();
        if (AgentFlags.state) {
            AgentFlags.hashCounter = ++counter;
        }
        return result;
    }

}
