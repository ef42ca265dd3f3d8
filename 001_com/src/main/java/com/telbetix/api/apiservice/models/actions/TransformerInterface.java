/*
 * Combines the pre and post transformer contracts for classes that implement both.
 */
package com.telbetix.api.apiservice.models.actions;

public interface TransformerInterface extends TransformerInterfacePre, TransformerInterfacePost {

}
