/*
 * Holds one table column's database metadata together with the Java property name, type, import
 * and annotation paired with it. The metadata covers the name, java.sql.Types code, type name,
 * size, digits, nullability, comment, auto-increment and primary-key flags. Instances come from
 * the nested ColumnBuilder, whose build() passes every builder field to the package-private
 * constructor; setters allow later changes. equals and hashCode both cover all thirteen fields,
 * and canEqual lets a subclass refuse equality with a plain Column.
 */
package io.gitee.dreamare.codegen;

class Column {
    private String name;
    /**
     * @see java.sql.Types
     */
    private int type;
    private String typeName;
    /**
     * A long, so hashCode folds both 32-bit halves into its result.
     */
    private long size;
    /**
     * Boxed so that "no digit count" can be null, which equals and hashCode keep distinct from 0.
     */
    private Integer digit;
    private boolean isNullable;
    private String comment;
    private boolean autoIncrement;
    private boolean isPrimaryKey;
    /**
     * The four property fields describe the Java side; nothing in this class derives them from the
     * column fields, so whoever builds the Column must supply them.
     */
    private String propertyName;
    private String propertyType;
    private String propertyImport;
    private String propertyAnnotation;

    /**
     * Package-private; code elsewhere obtains instances through builder().
     */
    Column(final String name, final int type, final String typeName, final long size, final Integer digit, final boolean isNullable, final String comment, final boolean autoIncrement, final boolean isPrimaryKey, final String propertyName, final String propertyType, final String propertyImport, final String propertyAnnotation) {
        this.name = name;
        this.type = type;
        this.typeName = typeName;
        this.size = size;
        this.digit = digit;
        this.isNullable = isNullable;
        this.comment = comment;
        this.autoIncrement = autoIncrement;
        this.isPrimaryKey = isPrimaryKey;
        this.propertyName = propertyName;
        this.propertyType = propertyType;
        this.propertyImport = propertyImport;
        this.propertyAnnotation = propertyAnnotation;
    }

    /**
     * Each call returns a fresh builder whose unset fields stay at Java defaults: type and size 0,
     * flags false, references null.
     */
    public static Column.ColumnBuilder builder() {
        return new Column.ColumnBuilder();
    }

    public String getName() {
        return this.name;
    }

    public int getType() {
        return this.type;
    }

    public String getTypeName() {
        return this.typeName;
    }

    public long getSize() {
        return this.size;
    }

    public Integer getDigit() {
        return this.digit;
    }

    /**
     * The getter keeps the is prefix, while the setter is setNullable and the builder method is
     * isNullable(boolean).
     */
    public boolean isNullable() {
        return this.isNullable;
    }

    public String getComment() {
        return this.comment;
    }

    public boolean isAutoIncrement() {
        return this.autoIncrement;
    }

    public boolean isPrimaryKey() {
        return this.isPrimaryKey;
    }

    public String getPropertyName() {
        return this.propertyName;
    }

    public String getPropertyType() {
        return this.propertyType;
    }

    public String getPropertyImport() {
        return this.propertyImport;
    }

    public String getPropertyAnnotation() {
        return this.propertyAnnotation;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setType(final int type) {
        this.type = type;
    }

    public void setTypeName(final String typeName) {
        this.typeName = typeName;
    }

    public void setSize(final long size) {
        this.size = size;
    }

    public void setDigit(final Integer digit) {
        this.digit = digit;
    }

    public void setNullable(final boolean isNullable) {
        this.isNullable = isNullable;
    }

    public void setComment(final String comment) {
        this.comment = comment;
    }

    public void setAutoIncrement(final boolean autoIncrement) {
        this.autoIncrement = autoIncrement;
    }

    public void setPrimaryKey(final boolean isPrimaryKey) {
        this.isPrimaryKey = isPrimaryKey;
    }

    public void setPropertyName(final String propertyName) {
        this.propertyName = propertyName;
    }

    public void setPropertyType(final String propertyType) {
        this.propertyType = propertyType;
    }

    public void setPropertyImport(final String propertyImport) {
        this.propertyImport = propertyImport;
    }

    public void setPropertyAnnotation(final String propertyAnnotation) {
        this.propertyAnnotation = propertyAnnotation;
    }

    /**
     * Compares the primitive fields first, then each reference field null-safely, so two nulls
     * count as equal. A change to the field set must be mirrored in hashCode to keep equal objects
     * hashing alike.
     */
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Column other)) {
            return false;
        }
        // Asks the other object too, so a subclass that narrows canEqual keeps a.equals(b) and
        // b.equals(a) in agreement.
        if (!other.canEqual(this)) {
            return false;
        }
        if (this.getType() != other.getType()) {
            return false;
        }
        if (this.getSize() != other.getSize()) {
            return false;
        }
        if (this.isNullable() != other.isNullable()) {
            return false;
        }
        if (this.isAutoIncrement() != other.isAutoIncrement()) {
            return false;
        }
        if (this.isPrimaryKey() != other.isPrimaryKey()) {
            return false;
        }
        Object this$digit = this.getDigit();
        Object other$digit = other.getDigit();
        // A null digit equals only another null digit; null against 0 returns false.
        if (this$digit == null ? other$digit != null : !((Object) this$digit).equals(other$digit)) {
            return false;
        }
        Object this$name = this.getName();
        Object other$name = other.getName();
        if (this$name == null ? other$name != null : !((Object) this$name).equals(other$name)) {
            return false;
        }
        Object this$typeName = this.getTypeName();
        Object other$typeName = other.getTypeName();
        if (this$typeName == null ? other$typeName != null : !((Object) this$typeName).equals(other$typeName)) {
            return false;
        }
        Object this$comment = this.getComment();
        Object other$comment = other.getComment();
        if (this$comment == null ? other$comment != null : !((Object) this$comment).equals(other$comment)) {
            return false;
        }
        Object this$propertyName = this.getPropertyName();
        Object other$propertyName = other.getPropertyName();
        if (this$propertyName == null ? other$propertyName != null : !((Object) this$propertyName).equals(other$propertyName)) {
            return false;
        }
        Object this$propertyType = this.getPropertyType();
        Object other$propertyType = other.getPropertyType();
        if (this$propertyType == null ? other$propertyType != null : !((Object) this$propertyType).equals(other$propertyType)) {
            return false;
        }
        Object this$propertyImport = this.getPropertyImport();
        Object other$propertyImport = other.getPropertyImport();
        if (this$propertyImport == null ? other$propertyImport != null : !((Object) this$propertyImport).equals(other$propertyImport)) {
            return false;
        }
        Object this$propertyAnnotation = this.getPropertyAnnotation();
        Object other$propertyAnnotation = other.getPropertyAnnotation();
        if (this$propertyAnnotation == null ? other$propertyAnnotation != null : !((Object) this$propertyAnnotation).equals(other$propertyAnnotation)) {
            return false;
        }
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof Column;
    }

    /**
     * Folds each field as result * 59 + h, starting from 1, in the same order equals checks them.
     * With all defaults the first steps give 59 after type 0, then 3481 after size 0, then 205476
     * after a false isNullable.
     */
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        result = result * 59 + this.getType();
        long $size = this.getSize();
        // XORs the high 32 bits into the value and keeps the low 32; a size of 1L << 32 gives 1 ^
        // 4294967296 = 4294967297, cast to the int 1.
        result = result * 59 + (int) ($size >>> 32 ^ $size);
        // Distinct constants for true (79) and false (97) keep the two flag states from hashing
        // alike.
        result = result * 59 + (this.isNullable() ? 79 : 97);
        result = result * 59 + (this.isAutoIncrement() ? 79 : 97);
        result = result * 59 + (this.isPrimaryKey() ? 79 : 97);
        Object $digit = this.getDigit();
        // A null field contributes the fixed constant 43 instead of calling hashCode on it.
        result = result * 59 + ($digit == null ? 43 : $digit.hashCode());
        Object $name = this.getName();
        result = result * 59 + ($name == null ? 43 : $name.hashCode());
        Object $typeName = this.getTypeName();
        result = result * 59 + ($typeName == null ? 43 : $typeName.hashCode());
        Object $comment = this.getComment();
        result = result * 59 + ($comment == null ? 43 : $comment.hashCode());
        Object $propertyName = this.getPropertyName();
        result = result * 59 + ($propertyName == null ? 43 : $propertyName.hashCode());
        Object $propertyType = this.getPropertyType();
        result = result * 59 + ($propertyType == null ? 43 : $propertyType.hashCode());
        Object $propertyImport = this.getPropertyImport();
        result = result * 59 + ($propertyImport == null ? 43 : $propertyImport.hashCode());
        Object $propertyAnnotation = this.getPropertyAnnotation();
        result = result * 59 + ($propertyAnnotation == null ? 43 : $propertyAnnotation.hashCode());
        return result;
    }

    /**
     * Lists every field, printing null references as "null".
     */
    public String toString() {
        return "Column(name=" + this.getName() + ", type=" + this.getType() + ", typeName=" + this.getTypeName() + ", size=" + this.getSize() + ", digit=" + this.getDigit() + ", isNullable=" + this.isNullable() + ", comment=" + this.getComment() + ", autoIncrement=" + this.isAutoIncrement() + ", isPrimaryKey=" + this.isPrimaryKey() + ", propertyName=" + this.getPropertyName() + ", propertyType=" + this.getPropertyType() + ", propertyImport=" + this.getPropertyImport() + ", propertyAnnotation=" + this.getPropertyAnnotation() + ")";
    }

    /**
     * Mirrors Column's fields and validates nothing; each setter-style method stores its value and
     * returns this for chaining.
     */
    public static class ColumnBuilder {
        private String name;
        private int type;
        private String typeName;
        private long size;
        private Integer digit;
        private boolean isNullable;
        private String comment;
        private boolean autoIncrement;
        private boolean isPrimaryKey;
        private String propertyName;
        private String propertyType;
        private String propertyImport;
        private String propertyAnnotation;

        ColumnBuilder() {
        }

        public Column.ColumnBuilder name(final String name) {
            this.name = name;
            return this;
        }

        public Column.ColumnBuilder type(final int type) {
            this.type = type;
            return this;
        }

        public Column.ColumnBuilder typeName(final String typeName) {
            this.typeName = typeName;
            return this;
        }

        public Column.ColumnBuilder size(final long size) {
            this.size = size;
            return this;
        }

        public Column.ColumnBuilder digit(final Integer digit) {
            this.digit = digit;
            return this;
        }

        /**
         * Named with the is prefix, unlike Column's setter setNullable.
         */
        public Column.ColumnBuilder isNullable(final boolean isNullable) {
            this.isNullable = isNullable;
            return this;
        }

        public Column.ColumnBuilder comment(final String comment) {
            this.comment = comment;
            return this;
        }

        public Column.ColumnBuilder autoIncrement(final boolean autoIncrement) {
            this.autoIncrement = autoIncrement;
            return this;
        }

        public Column.ColumnBuilder isPrimaryKey(final boolean isPrimaryKey) {
            this.isPrimaryKey = isPrimaryKey;
            return this;
        }

        public Column.ColumnBuilder propertyName(final String propertyName) {
            this.propertyName = propertyName;
            return this;
        }

        public Column.ColumnBuilder propertyType(final String propertyType) {
            this.propertyType = propertyType;
            return this;
        }

        public Column.ColumnBuilder propertyImport(final String propertyImport) {
            this.propertyImport = propertyImport;
            return this;
        }

        public Column.ColumnBuilder propertyAnnotation(final String propertyAnnotation) {
            this.propertyAnnotation = propertyAnnotation;
            return this;
        }

        /**
         * Copies the builder's current values; calling build twice yields two distinct Column
         * objects that are equal, and later builder changes do not affect Columns already built.
         */
        public Column build() {
            return new Column(this.name, this.type, this.typeName, this.size, this.digit, this.isNullable, this.comment, this.autoIncrement, this.isPrimaryKey, this.propertyName, this.propertyType, this.propertyImport, this.propertyAnnotation);
        }

        /**
         * Shows the builder's raw field values before build, null references printed as "null".
         */
        public String toString() {
            return "Column.ColumnBuilder(name=" + this.name + ", type=" + this.type + ", typeName=" + this.typeName + ", size=" + this.size + ", digit=" + this.digit + ", isNullable=" + this.isNullable + ", comment=" + this.comment + ", autoIncrement=" + this.autoIncrement + ", isPrimaryKey=" + this.isPrimaryKey + ", propertyName=" + this.propertyName + ", propertyType=" + this.propertyType + ", propertyImport=" + this.propertyImport + ", propertyAnnotation=" + this.propertyAnnotation + ")";
        }
    }
}
