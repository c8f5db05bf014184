/*
 * Turns one parsed syntax node into an Entity, chosen by its node type. Variable and leaf nodes
 * build their entity from the node's own String value, and the variable entity also receives the
 * shared EntityContext. Bold, strike, italic and content nodes build from the source string passed
 * by the caller, not from the node's children.
 */
package ru.pelraro.mailapp.markdown;

import ru.pelraro.mailapp.markdown.context.EntityContext;
import ru.pelraro.mailapp.markdown.entity.BoldEntity;
import ru.pelraro.mailapp.markdown.entity.Entity;
import ru.pelraro.mailapp.markdown.entity.ItalicEntity;
import ru.pelraro.mailapp.markdown.entity.PrepareEntityException;
import ru.pelraro.mailapp.markdown.entity.StrikeEntity;
import ru.pelraro.mailapp.markdown.entity.TextEntity;
import ru.pelraro.mailapp.markdown.entity.VariableEntity;

public class EntityFactory {

	private final EntityContext context;

	public EntityFactory(EntityContext context) {
		this.context = context;
	}

	public Entity createEntity(Node astNode, String sourceString) throws PrepareEntityException {
		Entity entity = null;
		// A node that is not a SimpleNode, including null, falls through and yields null instead
		// of an exception.
		if (astNode instanceof SimpleNode) {
			SimpleNode simpleNode = (SimpleNode) astNode;
			switch (simpleNode.nodeType) {
			case NodeType.VARIABLE: // variable
				entity = createVariable(simpleNode);
				break;
			case NodeType.LEAF: // plain text
				entity = createPlainText(simpleNode);
				break;
			case NodeType.BOLD: // bold
				entity = new BoldEntity(sourceString);
				break;
			case NodeType.STRIKE: // strike
				entity = new StrikeEntity(sourceString);
				break;
			case NodeType.ITALIC: // italic
				entity = new ItalicEntity(sourceString);
				break;
			case NodeType.CONTENT: // content
				entity = new TextEntity(sourceString);
				break;
			// Any other type code is reported as a checked exception that names the code.
			default:
				throw new PrepareEntityException(
						"Unable to create entity for node with id "
								+ simpleNode.nodeType);

			}
		}
		return entity;
	}

	private Entity createVariable(SimpleNode astNode)
			throws PrepareEntityException {
		// A null value also fails the instanceof check, so both a missing value and a non-String
		// value throw.
		if (!(astNode.value instanceof String)) {
			throw new PrepareEntityException(
					"Variable node should contain string value");
		}
		return new VariableEntity((String) astNode.value, context);
	}

	private Entity createPlainText(SimpleNode astNode)
			throws PrepareEntityException {
		if (!(astNode.value instanceof String)) {
			throw new PrepareEntityException(
					"PlainText node should contain string value");
		}
		return new TextEntity((String) astNode.value);
	}

}
