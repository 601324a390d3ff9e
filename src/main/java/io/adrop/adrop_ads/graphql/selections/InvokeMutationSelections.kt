/*
 * Lists what the invoke mutation selects: the invoke field with its invocation argument, and
 * message nested beneath it.
 */
package io.adrop.adrop_ads.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import io.adrop.adrop_ads.graphql.type.GraphQLString
import io.adrop.adrop_ads.graphql.type.InvokeResult

object InvokeMutationSelections {
  private val __invoke: List<CompiledSelection> = listOf(
    CompiledField.Builder(name = "message", type = GraphQLString.type).build(),
  )

  /**
   * The argument names the variable rather than a value, so it resolves to whatever
   * InvokeMutation_VariablesAdapter wrote.
   */
  val __root: List<CompiledSelection> = listOf(
    CompiledField.Builder(name = "invoke", type = InvokeResult.type)
      .arguments(listOf(CompiledArgument.Builder("invocation", CompiledVariable("invocation")).build()))
      .selections(__invoke)
      .build(),
  )
}
