/*
 * Parses JSON text into nested maps and lists using a table-driven state machine. parse wraps the
 * string in a reader and passes it to parseReader. parseReader resets the shared lexer, pulls
 * tokens one at a time and keeps two parallel stacks, one of states and one of the values being
 * built. Containers come from an optional ContainerFactory, which falls back to JSONObject and
 * JSONArray when it is absent or returns null. The lexer, token and state fields are reset on each
 * call, so one instance can parse several inputs one after another but not at the same time.
 */
package com.teltarix.util.json.parser;

import com.teltarix.util.json.JSONArray;
import com.teltarix.util.json.JSONObject;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Parser for JSON text. This parser is NOT thread-safe.
 */
public class JsonParser 
{
	/**
	 * The lexer is created without a reader; parseReader attaches the input and zeroes its
	 * counters before each parse.
	 */
	private Lexer lexer = new Lexer(null);
	private Token token = null;
	private int state = 0;
	private LinkedList<Object> valueStack;

	/**
	 * Returns the state of the innermost open container after a pop, or -1 on an empty stack,
	 * which the loop treats as an error.
	 */
	private static int peekState(LinkedList<Object> stack)
	{
		if (stack.size()==0)
			return -1;
		Integer s=(Integer)stack.getFirst();
		return s.intValue();
	}
	
	/**
	 * @return The position where error occurred.
	 */
	private int position()
	{
		// The position is a character offset counted by the lexer from the start of the current
		// input.
		return lexer.charPosition;
	}

	public final Object parse(String s, ContainerFactory containerFactory) throws ParseException
	{
		StringReader in = new StringReader(s);
		try {
			// An IOException from the reader becomes a ParseException with position -1 and error
			// type 2.
			return parseReader(in, containerFactory);
		}
		catch(IOException ie) {
			// error type 2: exception while reading the input
			throw new ParseException(-1, 2, ie);
		}
	}
	
	/**
	 * Stack Management
	 *
	 * Token types: -1 end of input, 0 value, 1 object start, 2 object end,
	 * 3 array start, 4 array end, 5 entry separator, 6 key/value separator.
	 * Error type 1 marks an unexpected token.
	 */
	private Object parseReader(Reader in, ContainerFactory containerFactory) throws IOException, ParseException
	{
		lexer.reader = in;
		lexer.atLineStart = true;
		lexer.atEof = false;
		lexer.endRead = 0;
		lexer.startRead = 0;
		lexer.markedPos = 0;
		lexer.currentPos = 0;
		lexer.column = 0;
		lexer.charPosition = 0;
		lexer.line = 0;
		lexer.lexicalState = 0;
		
		token = null;
		state = 0;
		valueStack = null;
		// The two stacks grow and shrink together: an open object pushes state 2, an open array
		// pushes state 3, a pending key pushes state 4 and a finished top-level scalar pushes
		// state 1.
		LinkedList<Object> statusStack = new LinkedList<Object>();
		LinkedList<Object> valueStack = new LinkedList<Object>();
		
		try
		{
			do {
				// A null token is turned into an end-of-input token so that every state handles it
				// through the same switch.
				token = lexer.nextToken();
				if(token == null) {
					token = new Token(-1, null);
				}
				switch (state) {
					// State 0 takes the first token: a scalar completes the document, while an
					// object or array start opens a container for later tokens to fill.
					case 0:
						switch (token.type) {
							case 0:
								state = 1;
								statusStack.addFirst(state);
								valueStack.addFirst(token.value);
								break;
							case 3:
								state = 3;
								statusStack.addFirst(state);
								valueStack.addFirst(newArrayContainer(containerFactory));
								break;
							case 1:
								state = 2;
								statusStack.addFirst(state);
								valueStack.addFirst(newObjectContainer(containerFactory));
								break;
							default:
								state = -1;
						}
						break;
					// The top-level value is complete, so only end of input may follow; any other
					// token is error type 1.
					case 1:
						// 종료
						if(token.type == -1) {
							return valueStack.removeFirst();
						}

						throw new ParseException(position(), 1, token);
					case 2:
						// STATE_OBJECT_KEY
						switch (token.type) {
							case 0:
								// A key must be a string. It is pushed above its map until state 4
								// receives its value.
								if(!(token.value instanceof String)) {
									state = -1;
									break;
								}
								valueStack.addFirst(token.value);
								state = 4;
								statusStack.addFirst(state);
								break;
							case 2:
								// More than one value on the stack means this object is nested, so
								// it is popped and the parent's state resumes; otherwise the
								// top-level object is done.
								if(valueStack.size()>1){
									statusStack.removeFirst();
									valueStack.removeFirst();
									state =  peekState(statusStack);
								}
								else{
									state = 1;
								}
								break;
							case 5:
								break;
							default:
								state = -1;
						}
						break;

					case 3: // STATE_VALUE_ARRAY
						switch (token.type) {
							// A scalar goes straight into the array on top of the stack; a nested
							// object or array is added first and then pushed, so that later tokens
							// fill it.
							case 0:
								List<Object> val=(List<Object>)valueStack.getFirst();
								val.add(token.value);
								break;
							case 1:
								List<Object> val1=(List<Object>)valueStack.getFirst();
								Map<String, Object> newObject = newObjectContainer(containerFactory);
								val1.add(newObject);
								state = 2;
								statusStack.addFirst(state);
								valueStack.addFirst(newObject);
								break;
							case 3:
								List<Object> val2=(List<Object>)valueStack.getFirst();
								List<Object> newArray = newArrayContainer(containerFactory);
								val2.add(newArray);
								state = 3;
								statusStack.addFirst(state);
								valueStack.addFirst(newArray);
								break;
							case 4:
								if(valueStack.size()>1){
									statusStack.removeFirst();
									valueStack.removeFirst();
									state =  peekState(statusStack);
								}
								else{
									state = 1;
								}
								break;
							case 5:
								break;
							default:
								state = -1;
						}
						break;
					case 4: // STATE_KEY_VALUE
						switch (token.type)	{
							case 6:
								break;
							case 0:
								// A scalar pops the key, stores the pair in the map below it and
								// returns to that map's state 2.
								statusStack.removeFirst();
								String key=(String)valueStack.removeFirst();
								Map<String, Object> parent=(Map<String,Object>)valueStack.getFirst();
								parent.put(key,token.value);
								state =  peekState(statusStack);
								break;
							// For {"a":[1]}, this branch pops the key "a", puts a new list under
							// it and pushes the list in state 3. Then 1 is added to the list, the
							// array end pops back to state 2, and the object end finds one value
							// left and moves to state 1.
							case 3:
								statusStack.removeFirst();
								key=(String)valueStack.removeFirst();
								parent=(Map<String,Object>)valueStack.getFirst();
								List<Object> newArray = newArrayContainer(containerFactory);
								parent.put(key,newArray);
								state =  3;
								statusStack.addFirst(state);
								valueStack.addFirst(newArray);
								break;
							case 1:
								statusStack.removeFirst();
								key=(String)valueStack.removeFirst();
								parent=(Map<String,Object>)valueStack.getFirst();
								Map<String, Object> newObject = newObjectContainer(containerFactory);
								parent.put(key,newObject);
								state =  2;
								statusStack.addFirst(state);
								valueStack.addFirst(newObject);
								break;
							default:
								state = -1;
						}
				}
				
				// Reaching state -1, including end of input inside an unfinished container, stops
				// the parse with error type 1.
				if (state == -1)
				{
					throw new ParseException(position(), 1, token);
				}
			} while (token.type != -1);
		}
		catch (IOException ie){
			throw ie;
		}

		throw new ParseException(position(), 1, token);
	}
	
	
	
	/**
	 * When the factory is null or returns null, a JSONObject is used; newArrayContainer falls back
	 * to JSONArray in the same way.
	 */
	private static Map<String, Object> newObjectContainer(ContainerFactory containerFactory)
	{
		if(containerFactory==null)
			return new JSONObject();
		Map<String, Object> map=containerFactory.createObjectContainer();
		if(map==null)
			return new JSONObject();
		return map;
	}
	
	private static List<Object> newArrayContainer(ContainerFactory containerFactory)
	{
		if(containerFactory==null)
			return new JSONArray();
		List<Object> list=containerFactory.createArrayContainer();
		if(list==null)
			return new JSONArray();
		return list;
	}
	
}
