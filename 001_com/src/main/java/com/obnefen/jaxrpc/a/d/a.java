package com.obnefen.jaxrpc.a.d;

/**
 * The type mapping of one encoding style, filled from a type repository with the built-in types
 * and the complex types the repository knows.
 */
public class a extends c {

    public a(String encodingStyleURI, com.obnefen.jaxrpc.e.TypeRegistry typeRepository) {
        super(typeRepository);
        setSupportedEncodings(new String[] { encodingStyleURI });
    }

    /**
     * A different repository adds the complex types it knows; the existing registrations stay.
     */
    public void setTypeRepository(com.obnefen.jaxrpc.e.TypeRegistry typeRepository) {
        if (this.typeRepository != typeRepository) {
            this.typeRepository = typeRepository;
            registerComplexTypes();
        }
    }

    public com.obnefen.jaxrpc.e.TypeRegistry getTypeRepository() {
        return typeRepository;
    }
}
