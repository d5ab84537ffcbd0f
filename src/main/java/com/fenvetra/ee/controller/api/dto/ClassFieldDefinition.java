package com.fenvetra.ee.controller.api.dto;

@ProtoFile
public class ClassFieldDefinition extends APersistentObject implements SingularitySerializable {

    @SkipField
    private static final long serialVersionUID = 1L;

    /**
     * The class name which has the static field to
     * be accessed
     */
    @ProtoField(2)
    private String className;

    /**
     * The name of the static field
     */
    @ProtoField(3)
    private String staticFieldName;

    /**
     * Constructor
     */
    public ClassFieldDefinition() {
        super();
    }

    /**
     * Convenience constructor.
     * @param className The class name of the static field.
     * @param staticFieldName The name of the field.
     */
    public ClassFieldDefinition(String className, String staticFieldName) {
        this.className = className;
        this.staticFieldName = staticFieldName;
    }

    /**
     * @return the className
     */
    public String getClassName() {
        return className;
    }

    /**
     * @param className the className to set
     */
    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * @return the staticFieldName
     */
    public String getStaticFieldName() {
        return staticFieldName;
    }

    /**
     * @param staticFieldName the staticFieldName to set
     */
    public void setStaticFieldName(String staticFieldName) {
        this.staticFieldName = staticFieldName;
    }

    public int getRuleContextID() {
        return (31 * (31 * className.hashCode() + staticFieldName.hashCode()))
                + hashSalt.hashCode();
    }
    private static final String hashSalt = decode("");

    // The salt is stored XOR-encoded with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 85;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 127;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 45;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Returns a copy of this object.
     *
     * @return a copy of this object.
     */
    @Override
    public APersistentObject copy() {
        ClassFieldDefinition copy = new ClassFieldDefinition();
        copy.setClassName(this.className);
        copy.setStaticFieldName(this.staticFieldName);
        return copy;
    }
}
